package renrevik.common.fundamental.ui.login

/** Texts of the login screens. */
class FundamentalStrings {
    // The fake-login dialog's button.
    fun loginRequirementAction(): String = "一键登录"

    companion object {
        val instance = FundamentalStrings()
    }
}
