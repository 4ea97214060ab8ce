// Stand-in for the maker's cross-promotion carousel: a horizontal placeholder with one icon and a title; no promoted apps are fetched.
package com.torverel.trumpet.ui.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ea.h_2

class TrumpetCarouselView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val icon = IconView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        title.text = "More games"
        addView(icon, LayoutParams(h_2.a(context, 48f), h_2.a(context, 48f)))
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitleStyle(style: (TextView) -> Unit) = style(title)

    fun setIconStyle(style: (IconView) -> Unit) = style(icon)

    /** Prepares the carousel for a placement such as "home". */
    fun G(placement: String) {
        contentDescription = "More games ($placement)"
    }

    /** Pause and resume: nothing moves in the placeholder. */
    fun K() {
    }

    fun L() {
    }

    class IconView(context: Context) : FrameLayout(context) {
        private val image = ImageView(context)
        private val shape = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.GRAY)
        }

        init {
            image.setImageDrawable(shape)
            addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }

        fun setIconColor(color: Int) = shape.setColor(color)

        fun setIconStyle(style: (ImageView) -> Unit) = style(image)
    }
}
