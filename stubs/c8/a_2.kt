// Stand-in for the maker's cross-promotion SDK notification link resolver.
package c8

import android.content.Context
import android.content.Intent

object a_2 {
    /** No cross-promotion screens exist here, so no channel leads to one. */
    fun b(context: Context, channelId: String): Intent? = null
}
