/*
 * Sets up the application process when it is created. It first installs the crash handler, then
 * starts Koin, then pulls singletons out of Koin to initialize the ad SDK helper, the font
 * injection, remote config, billing, the rate prompt, email collection and the trumpet helper.
 * Every `get<...>` call depends on `startKoin` having already run, so the order in `onCreate`
 * matters. Remote config is the point where ads come back in: once it finishes initializing, it
 * asks `AdsManager` to retry its config-gated interstitials.
 */
package com.telvorix.ginrummy

import com.telvorix.androidgamesdk.activities.GameConfig
import com.telvorix.ginrummyandroid.activities.GinRummyGameApp
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.ads.IvoryHelper
import com.telvorix.ginrummyandroid.ads.adsModule
import com.telvorix.ginrummyandroid.analytics.analyticsModule
import com.telvorix.ginrummyandroid.email.EmailCollectionHelper
import com.telvorix.ginrummyandroid.email.emailModule
import com.telvorix.ginrummyandroid.iab.InAppBilling
import com.telvorix.ginrummyandroid.iab.iabModule
import com.telvorix.ginrummyandroid.opponents.opponentsModule
import com.telvorix.ginrummyandroid.rateprompt.RateHelper
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig
import com.telvorix.ginrummyandroid.remoteconfig.remoteConfigModule
import com.telvorix.ginrummyandroid.trumpet.TrumpetHelper
import com.telvorix.ginrummyandroid.utils.ExceptionHandler
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent.get

class GinRummyApp : GinRummyGameApp() {

    /**
     * The game configuration is a `GinRummyConfig` built around this application instance.
     */
    override fun createConfig(): GameConfig = GinRummyConfig(this)
    override fun onCreate() {
        super.onCreate()
        installExceptionHandler()
        // Koin has to be started here, before the `get` call on the next line and every later
        // helper lookup, because `KoinJavaComponent.get` cannot resolve anything until a Koin
        // context exists.
        initDependencyInjection()
        get<IvoryHelper>(IvoryHelper::class.java).initialize(this)
        initCalligraphy()
        initRemoteConfig()
        initInAppBilling()
        initRateHelper()
        getEmailCollectionHelper().initialize(this)
        TrumpetHelper.setUp(this)
    }

    private fun getEmailCollectionHelper() = get<EmailCollectionHelper>(EmailCollectionHelper::class.java)

    private fun getRemoteConfig() = get<RemoteConfig>(RemoteConfig::class.java)

    /**
     * Registers a ViewPump interceptor globally so that views inflated afterwards take their font
     * from the `R.attr.fontPath` attribute through Calligraphy.
     */
    private fun initCalligraphy() {
        ViewPump.apply {
            init(builder()
                .addInterceptor(CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                ))
                .build()
            )
        }
    }

    private fun initDependencyInjection() {
        // Passing the application as the Android context lets the listed modules create singletons
        // that need a Context.
        startKoin {
            androidContext(this@GinRummyApp)
            //modules list
            modules(
                listOf(
                    opponentsModule,
                    remoteConfigModule,
                    adsModule,
                    analyticsModule,
                    iabModule,
                    emailModule
                )
            )
        }
    }

    private fun installExceptionHandler() {
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The check stops an `ExceptionHandler` from being wrapped around another
        // `ExceptionHandler`. The handler that was previously installed is handed to the new one.
        if (defaultExceptionHandler !is ExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(
                ExceptionHandler(defaultExceptionHandler, this)
            )
        }
    }

    private fun initInAppBilling() {
        val inAppBilling = get<InAppBilling>(InAppBilling::class.java)
        // The billing singleton is resolved here with no listener attached.
        inAppBilling.setListener(null)
    }

    private fun initRateHelper() {
        RateHelper.init(this, get<AdsManager>(AdsManager::class.java))
    }

    private fun initRemoteConfig() {
        // The callback runs only once remote config reports that it is initialized. `refreshAds`
        // then rechecks the prestitial and first-launch interstitial, and both of those return
        // early while config is uninitialized.
        getRemoteConfig().initialize(
            object : RemoteConfig.InitializationListener {
                override fun onInitialized() {
                    get<AdsManager>(AdsManager::class.java).refreshAds()
                }
            }
        )
    }
}
