// Stand-in for the maker's e-mail prompt style: the colours and links the prompt dialog uses.
package ja

class a_2(val style: b_2, val consent: a_3) {

    class b_2(
        val swipeControlResId: Int,
        val boxStrokeEmailPromptBackgroundColor: Int,
        val backgroundColor: Int,
        val backgroundIllustrationResId: Int,
        val buttonTextColor: Int,
        val buttonBackgroundTint: Int,
        val emailTextColor: Int,
        val marketingTextColor: Int,
        val marketingTextTitleColor: Int,
        val isSwipeToCloseDisabled: Boolean,
        val consentTextColor: Int
    )

    class a_3(val termsOfServiceUrl: String, val privacyPolicyUrl: String, val requestConsent: Boolean)
}
