/*
 * Shows EditingHandlerBackDialog alone and records the callbacks each button fires. Cancel must
 * call onDismiss only, and exit must call onDismiss and then onBack, in that order.
 */
package renrevik.image.basic.widget

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralraro.barrage.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditingHandlerBackDialogTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun cancelOnlyDismissesAndExitDismissesThenGoesBack() {
        val calls = mutableListOf<String>()
        rule.runOnUiThread {
            rule.activity.setContent {
                EditingHandlerBackDialog(onDismiss = { calls += "dismiss" }, onBack = { calls += "back" })
            }
        }
        rule.onNodeWithText("取消").performClick()
        assertEquals(listOf("dismiss"), calls)
        // Clearing the list makes the second check see only the exit button's calls.
        calls.clear()
        rule.onNodeWithText("退出").performClick()
        assertEquals(listOf("dismiss", "back"), calls)
    }
}
