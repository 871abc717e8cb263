/*
 * UI tests that run the real MainActivity under Robolectric and talk to the server at
 * BuildConfig.SERVER_URL. Helper functions on the rule drive the app with a hand-advanced clock.
 * tick and click move time forward after each step, and openMine goes to the 我的 page. await,
 * waitFor and waitGone poll for server replies, says confirms a result dialog, and server()
 * queries the server directly. openMine turns off automatic clock advance, so the other helpers
 * expect it to have run first.
 */
package renrevik.common.fundamental

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ralraro.barrage.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import renrevik.common.fundamental.datasource.UserData
import renrevik.common.fundamental.datasource.getUserDataStore

/**
 * The star projection lets the helpers take any rule whose activity is MainActivity.
 */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

// The barrage moves on every frame, so time is advanced by hand.
fun AppRule.tick() = mainClock.advanceTimeBy(1000)

/**
 * The one-second tick after each click lets the resulting recomposition and animations finish
 * before the next step.
 */
fun AppRule.click(text: String) {
    onNodeWithText(text).performClick()
    tick()
}

// Home -> tap -> menu -> 我的
fun AppRule.openMine() {
    // From here on time moves only when a helper advances it.
    mainClock.autoAdvance = false
    tick()
    onRoot().performClick()
    tick()
    onNodeWithContentDescription("menu").performClick()
    tick()
    click("我的")
}

// Replies of the stand-in server come back on their own time.
fun AppRule.await(condition: () -> Boolean) = waitUntil(5000) {
    // Each poll moves the clock 100 ms; waitUntil gives up and throws once 5000 ms have passed in
    // real time without the condition holding.
    mainClock.advanceTimeBy(100)
    condition()
}

/**
 * Matches by substring, so a short prefix such as 请先阅读并同意 finds the full agreement message.
 */
fun AppRule.waitFor(text: String) = await { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * Matches whole texts only.
 */
fun AppRule.waitGone(text: String) = await { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

// A result dialog with this message, closed with its button.
fun AppRule.says(message: String) {
    waitFor(message)
    // Every result dialog is closed with its 确定 button.
    click("确定")
}

// The test's own call to the stand-in server.
fun server(path: String, body: String? = null, token: String? = null): String =
    (URL(BuildConfig.SERVER_URL + path).openConnection() as HttpURLConnection).run {
        // The token goes in as the raw Authorization header value.
        token?.let { setRequestProperty("Authorization", it) }
        if (body != null) {
            // Writing a body makes HttpURLConnection send a POST; without a body the request is a
            // GET.
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading the response throws on an error status, which fails the test.
        inputStream.bufferedReader().use { it.readText() }
    }

/**
 * A 13-digit millisecond count keeps its last 9 digits, so "13" + stamp() is an 11-digit mobile
 * number that differs from run to run.
 */
fun stamp() = System.currentTimeMillis().toString().takeLast(9)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class AccountsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // Blocks on the first stored value and returns null when no token is kept.
    private fun token() = runBlocking { rule.activity.getUserDataStore().data.first().token.token }

    @Test
    fun registerAndLoginRefuseWrongInputThenKeepTheToken() {
        val mobile = "13" + stamp()
        // Starts from empty user data so the app opens logged out.
        runBlocking { rule.activity.getUserDataStore().updateData { UserData() } }
        rule.openMine()
        rule.click("登录")
        rule.click("注册")
        // Verify Password differs only in letter case, to trip the password-mismatch check.
        listOf("Mobile" to mobile, "Verify Mobile" to mobile, "Password" to "secret", "Verify Password" to "secreT")
            .forEach { (label, text) -> rule.onNodeWithText(label).performTextInput(text) }
        // The agreement box is the only toggleable node on the page.
        rule.onNode(isToggleable()).performClick()
        val register = rule.onNode(hasText("Register") and hasClickAction())
        register.performClick()
        rule.says("两次输入的密码不一致")
        rule.onNodeWithText("Verify Password").performTextReplacement("secret")
        register.performClick()
        // The register page going away is taken as the sign that registration succeeded.
        rule.waitGone("Verify Mobile")
        // The !! fails the test if registering stored no token.
        val registered = token()!!

        runBlocking { rule.activity.getUserDataStore().updateData { UserData() } }
        rule.openMine()
        rule.click("登录")
        // The login page's first two text fields, in tree order, are taken as the mobile and
        // password fields.
        val mobileField = rule.onAllNodes(hasSetTextAction())[0]
        val passwordField = rule.onAllNodes(hasSetTextAction())[1]
        mobileField.performTextInput(mobile)
        passwordField.performTextInput("secreT")
        rule.click("登录")
        // Login also requires the agreement box to be ticked.
        rule.says("请先阅读并同意")
        rule.onNode(isToggleable()).performClick()
        rule.click("登录")
        // The password with the wrong letter case is rejected.
        rule.says("手机号或密码错误")
        passwordField.performTextReplacement("secret")
        rule.click("登录")
        rule.waitGone("Login")
        // A new login stores a token different from the one stored at registration.
        assertNotEquals(registered, token())
        rule.openMine()
        rule.onNodeWithText("已登录").assertExists()
    }

    @Test
    fun feedbackReachesTheServerUnlessBlank() {
        rule.openMine()
        rule.click("意见反馈")
        val field = rule.onNode(hasSetTextAction())
        // Whitespace alone counts as blank feedback.
        field.performTextInput("  ")
        rule.click("发送")
        rule.says("请输入反馈内容")
        // The stamps make this run's texts unique, so the contains check below can't match an
        // older entry.
        val texts = listOf("弹幕很好用 " + stamp(), "希望多些字体 " + stamp())
        texts.forEach {
            field.performTextReplacement(it)
            rule.click("发送")
            rule.says("感谢您的反馈")
        }
        // A GET of /feedback, without a token, returns the feedback the server keeps, as text.
        val kept = server("/feedback")
        texts.forEach { assertTrue(kept.contains(it)) }
    }
}
