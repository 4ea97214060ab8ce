/*
 * Holds one InterstitialAd and, on each showAd call, shows it if ready or otherwise asks for
 * another. setInterstitialAd must run before showAd, and it starts the first load at once.
 */
package com.telvorix.ads;

public class AdController {

    public interface InterstitialAd{
        void show();
        boolean isReady();
        void load();
    }

    private InterstitialAd interstitialAd;

    public final void showAd(){
        if(interstitialAd.isReady()) {
            //Show the ad
            interstitialAd.show();
        }
        else{
            //Load the ad
            interstitialAd.load();
        }
    }

    public void setRetryCount(int retryCount){

    }

    public void destroy(){

    }

    public final void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        this.interstitialAd.load();
    }
}
