// Stand-in for the maker's dp-to-pixel helper.
package ea

import android.content.Context

object h_2 {
    fun a(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
