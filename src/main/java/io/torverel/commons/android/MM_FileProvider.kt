/*
 * Subclasses the AndroidX FileProvider and derives its authority from the app's package name.
 */
package io.torverel.commons.android

import android.content.Context
import androidx.core.content.FileProvider

class MM_FileProvider : FileProvider() {

    companion object {

        /**
         * Prefixing the package name gives each app package its own authority string.
         */
        fun buildAuthority(context: Context) =
            context.packageName + ".io.torverel.commons.android.library.fileprovider"
    }
}
