// Stand-in for the maker's cross-promotion SDK ads-provider interface, implemented by the app.
package y7

interface a_2 {
    fun a(): Boolean
    fun b(onConsentProvided: () -> Unit)
    fun c(): String
    fun d(): List<String>
    fun e(): Boolean
    fun f(): Int
}
