// Stand-in for the maker's e-mail prompt analytics interface, implemented by the app.
package ha

import android.os.Bundle

interface a_2 {
    fun f(event: String, params: Bundle)
}
