/*
 * Implements a_2 by forwarding to existing components. Consent goes through IvoryHelper, the
 * WebView consent script comes from the Ivory consents API, the enabled flag comes from AdsManager
 * and the frequency comes from RemoteConfig.
 */
package com.telvorix.ginrummyandroid.ads

import com.torverel.ivorysdk.core.Ivory_Java
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig

import y7.a_2

class TrumpetAdsProvider(
    private val adsManager: AdsManager,
    private val ivoryHelper: IvoryHelper,
    private val remoteConfig: RemoteConfig
) : a_2 {

    override fun a() = true

    override fun b(onConsentProvided: () -> Unit) {
        // The callback runs once consent has completed and the modules are initialized, or at once
        // if that has already happened.
        ivoryHelper.requestConsentAndInitializeModules(onConsentProvided)
    }

    override fun c() = Ivory_Java.Instance.Consents.GetConsentJSForWebView()

    override fun d(): List<String> {
        return listOf(
            "ca-app-pub-0000000000000000/0000000000"
        )
    }

    override fun e(): Boolean = adsManager.isAdsEnabled()

    override fun f(): Int {
        return remoteConfig.getTrumpetNativeAdsFrequency()
    }
}
