/*
 * Sets up the carousel library at app start and styles its carousel view. setUp builds an App
 * record from the current locale and the inverted ads-enabled flag, then passes it to the library
 * instance along with Analytics and TrumpetAdsProvider resolved from Koin. It passes one localized
 * title string to two separate calls. prepareCarousel is an extension that sets the carousel's
 * title color, font and size and narrows the widths of its icon and icon image.
 */
package com.telvorix.ginrummyandroid.trumpet

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.torverel.trumpet.model.App
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView
import com.telvorix.ginrummy.GinRummyApp
import com.telvorix.ginrummy.R
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.ads.TrumpetAdsProvider
import com.telvorix.ginrummyandroid.analytics.Analytics
import ea.h_2
import io.github.inflationx.calligraphy3.CalligraphyUtils
import io.github.inflationx.calligraphy3.TypefaceUtils
import java.util.Locale
import x7.d
import org.koin.java.KoinJavaComponent.get

object TrumpetHelper {

    fun setUp(app: GinRummyApp) {
        // The country and language of this primary locale become the last two App fields, so a
        // device set to fr_CA passes CA and fr.
        val locale: Locale = app.resources.configuration.locale
        val trumpet = d.l.also { it.c(app) }.a()
        val appInfo = App(
            "Gin Rummy",
            "com.telvorix.ginrummy",
            !get<AdsManager>(AdsManager::class.java).isAdsEnabled(),
            locale.country,
            locale.language
        )
        trumpet.D(
            app,
            appInfo,
            get<Analytics>(Analytics::class.java),
            get<TrumpetAdsProvider>(TrumpetAdsProvider::class.java)
        )
        trumpet.m()
        val notificationTitle = app.getString(R.string.trumpet_default_notification_title)
        // M and L both receive the same localized string.
        trumpet.M(notificationTitle)
        trumpet.L(notificationTitle)
    }

    fun TrumpetCarouselView.prepareCarousel(
        context: Context
    ) {
        setTitleStyle { title ->
            title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            CalligraphyUtils.applyFontToTextView(
                title,
                TypefaceUtils.load(context.assets, "fonts/Optima.TTF")
            )
            title.textSize = 18f
        }
        setIconStyle { icon ->
            icon.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary))
            (icon.layoutParams as ViewGroup.MarginLayoutParams).also {
                it.width = h_2.a(context, 40f)
                it.marginEnd = 0
                // Reassigning the modified params is what makes the view take the new width and
                // zero end margin.
                icon.layoutParams = it
            }
            icon.setIconStyle { iconImage ->
                (iconImage.layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.width = h_2.a(context, 24f)
                    iconImage.layoutParams = it
                }
            }
        }
    }

}
