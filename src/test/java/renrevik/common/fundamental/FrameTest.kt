/*
 * Runs the whole MainActivity under Robolectric and walks from the barrage screen through the menu
 * to the mine page. It opens each entry and each of the login page's agreement links, and returns
 * after every one. Automatic clock advance is turned off, so each step is followed by tick to let
 * one second of frames pass. openMineLoggedOut runs first in each test: it clears the user store
 * so the mine page shows the logged-out entries. back works for pages with or without a top bar.
 */
package renrevik.common.fundamental

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.ralraro.barrage.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.fundamental.datasource.UserData
import renrevik.common.fundamental.datasource.getUserDataStore

@RunWith(RobolectricTestRunner::class)
class FrameTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The barrage moves on every frame, so time is advanced by hand.
    private fun tick() = rule.mainClock.advanceTimeBy(1000)

    private fun openMineLoggedOut() {
        runBlocking { rule.activity.getUserDataStore().updateData { UserData() } }
        rule.mainClock.autoAdvance = false
        tick()
        // A tap on the root brings up the menu button, which the next click needs.
        rule.onRoot().performTouchInput { click() }
        tick()
        rule.onNodeWithContentDescription("menu").performClick()
        tick()
        rule.onNodeWithText("我的").performClick()
        tick()
    }

    // The top bar's back where there is one, otherwise the system back.
    private fun back() {
        val bars = rule.onAllNodesWithContentDescription("back")
        // fetchSemanticsNodes returns an empty list when nothing matches instead of failing, which
        // is what lets this choose between the two ways back.
        if (bars.fetchSemanticsNodes().isNotEmpty()) bars.onFirst().performClick()
        else rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        tick()
    }

    /**
     * Text fragments of the two agreement pages, matched by substring, in the same order as the
     * last two mine entries and the two login links.
     */
    private val pages = listOf("欢迎使用弹幕", "重视您在弹幕中的隐私")

    @Test
    fun mineMenuOpensTheMinePageWhoseEntriesOpenTheirPages() {
        openMineLoggedOut()
        rule.onNodeWithContentDescription("logo").assertExists()
        rule.onNodeWithText("弹幕").assertExists()
        rule.onNodeWithText("Ralraro 科技").assertExists()
        val entries = listOf("登录", "开通会员", "意见反馈", "用户协议", "隐私政策")
        // Each entry is paired with a text on the page it opens: three page texts plus the two
        // agreement fragments, which gives five pairs for the five entries.
        entries.zip(listOf("Login", "购买记录", "发送") + pages).forEach { (entry, page) ->
            // The mine page has no endless animation, so the scroll may run on the test clock.
            rule.mainClock.autoAdvance = true
            rule.onNodeWithText(entry).performScrollTo()
            rule.mainClock.autoAdvance = false
            rule.onNodeWithText(entry).performClick()
            tick()
            rule.onNodeWithText(page, substring = true).assertExists()
            back()
            // Finding the company text again proves back returned to the mine page before the next
            // entry is tried.
            rule.onNodeWithText("Ralraro 科技").assertExists()
        }
    }

    @Test
    fun loginAgreementLinksOpenTheirPages() {
        openMineLoggedOut()
        rule.onNodeWithText("登录").performClick()
        tick()
        listOf("《用户协议》", "《隐私政策》").zip(pages).forEach { (link, page) ->
            val text = rule.onNodeWithText("已阅读并同意", substring = true)
            val layouts = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills layouts with the text's layout, which gives character
            // positions inside the one node that holds both links.
            text.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            val layout = layouts.first()
            // indexOf finds the link's opening mark, and adding 2 picks a character further inside
            // the link, so the click lands within its span and not at its edge.
            val box = layout.getBoundingBox(layout.layoutInput.text.indexOf(link) + 2)
            text.performTouchInput { click(box.center) }
            tick()
            rule.onNodeWithText(page, substring = true).assertExists()
            back()
            // Finding Login again proves back returned to the login page before the next link.
            rule.onNodeWithText("Login").assertExists()
        }
    }
}
