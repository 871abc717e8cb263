/*
 * Tests BarrageState's rules and findOptimalFontSizeForHeight, with native graphics so text is
 * really measured. stateRules composes rememberBarrageState once, calls its methods directly, and
 * waits for idle where the text is measured again. optimalFontSizeBranches covers the empty,
 * fitting and bounded cases of the font search.
 */
package renrevik.idol.barrage.state

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import renrevik.idol.barrage.utils.findOptimalFontSizeForHeight

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarrageStateTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun stateRules() {
        lateinit var state: BarrageState
        rule.setContent { state = rememberBarrageState() }
        rule.waitForIdle()

        state.settingClick(EditBarrageStatus.Edit.Text)
        assertEquals(EditBarrageStatus.Edit.Text, state.editStatus)
        // A second click on the same panel goes back to Setting, so settingClick toggles.
        state.settingClick(EditBarrageStatus.Edit.Text)
        assertEquals(EditBarrageStatus.Edit.Setting, state.editStatus)

        // Each sent text is measured again
        val width = state.sizeStatus.textWidth
        state.changeText("Hi")
        rule.waitForIdle()
        // Two characters must measure wider than 1 px but no wider than half the default text.
        assertTrue(state.sizeStatus.textWidth in 1f..width / 2)
        // Blank text is not accepted, so the previous text stays.
        state.changeText(" ")
        rule.waitForIdle()
        assertEquals("Hi", state.textStatus.text)

        state.changeFontSize(1.5f)
        state.changeFontSize(1.5f)
        // Two calls with 1.5f give 1.5 times the initial size, not 2.25 times, so the factor
        // scales initialFontSize and not the current size.
        assertEquals(state.initialFontSize * 1.5f, state.textStatus.fontSize)
    }

    @Test
    fun optimalFontSizeBranches() {
        lateinit var measurer: TextMeasurer
        rule.setContent { measurer = rememberTextMeasurer() }
        rule.waitForIdle()
        val style = TextStyle(fontSize = 40.sp)

        // Empty text keeps the style's size, even past the bounds
        val empty = findOptimalFontSizeForHeight("", 100f, measurer, TextStyle(fontSize = 500.sp))
        assertEquals(500.sp, empty.fontSize)
        assertEquals(0f, empty.textWidthPx)

        val fit = findOptimalFontSizeForHeight("弹幕", 100f, measurer, style)
        // A 100 px height must be met within 2 px, with a size that differs from the style's 40
        // sp.
        assertEquals(100f, fit.textHeightPx, 2f)
        assertNotEquals(style.fontSize, fit.fontSize)

        // Very large and very small heights are held to 300 sp and 8 sp.
        assertEquals(300.sp, findOptimalFontSizeForHeight("弹幕", 1e6f, measurer, style).fontSize)
        assertEquals(8.sp, findOptimalFontSizeForHeight("弹幕", 1f, measurer, style).fontSize)
    }
}
