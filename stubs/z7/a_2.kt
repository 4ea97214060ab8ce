// Stand-in for the maker's cross-promotion SDK analytics interface, implemented by the app.
package z7

import android.os.Bundle

interface a_2 {
    fun c(event: String, bundle: Bundle?)
    fun j(errorMessage: String)
}
