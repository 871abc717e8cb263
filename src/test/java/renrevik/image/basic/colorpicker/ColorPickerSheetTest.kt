/*
 * Opens the colour panel from the barrage screen's input, then opens the custom swatch sheet and
 * moves its R slider. It then reads the colour of the displayed input text and expects red near
 * 0.2 and green near 1. The clock is stopped because the barrage animates, and each step ticks one
 * second forward.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.ralraro.barrage.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorPickerSheetTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The barrage moves on every frame, so time is advanced by hand.
    private fun tick() = rule.mainClock.advanceTimeBy(1000)

    @Test
    fun customSwatchSheetChangesTheBarrageColour() {
        rule.mainClock.autoAdvance = false
        tick()
        rule.onNodeWithText("请输入弹幕内容").performClick()
        tick()
        rule.onNodeWithContentDescription("color").performClick()
        tick()
        // The leading swatch of the row opens the sheet.
        rule.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))[0].performClick()
        tick()
        // SetProgress sets the R slider straight to 0.2 without any dragging.
        rule.onNodeWithContentDescription("R").performSemanticsAction(SemanticsActions.SetProgress) { it(0.2f) }
        tick()

        val layouts = mutableListOf<TextLayoutResult>()
        // The unmerged tree reaches the text node itself, whose layout input carries the style
        // with its colour.
        rule.onNodeWithText("请输入弹幕内容", useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        val color = layouts.first().layoutInput.style.color
        assertEquals(0.2f, color.red, 0.01f)
        assertEquals(1f, color.green, 0.01f)
    }
}
