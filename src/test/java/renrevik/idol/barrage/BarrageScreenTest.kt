/*
 * Exercises the barrage screen of MainActivity: the text's scrolling run, the toolbar's timing,
 * and the text, size, speed and background panels. Native graphics mode makes text really measured
 * and placed, and stopClock halts the clock so positions are read frame by frame through frames.
 * barrage finds the displayed text but not the editable field. offsets samples one position per
 * frame, and largestStep turns eight samples into the biggest move per frame. panel taps to show
 * the toolbar before clicking the named panel.
 */
package renrevik.idol.barrage

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.media3.ui.PlayerView
import com.ralraro.barrage.MainActivity
import renrevik.idol.barrage.state.BarrageDefaultText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarrageScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The barrage moves on every frame, so the clock only moves by hand
    @Before
    fun stopClock() {
        rule.mainClock.autoAdvance = false
        frames(2)
    }

    private fun frames(n: Int) {
        repeat(n) { rule.mainClock.advanceTimeByFrame() }
        rule.waitForIdle()
    }

    /**
     * The field can show the same text, so nodes with a set-text action are left out to pick the
     * barrage itself. The unmerged tree keeps the text node apart from its parents.
     */
    private fun barrage(text: String) = rule.onNode(hasText(text) and !hasSetTextAction(), useUnmergedTree = true)

    // The run's offset shows as the top of the turned text
    private fun offsets(text: String, n: Int) = List(n) {
        frames(1)
        barrage(text).fetchSemanticsNode().positionInRoot.y
    }

    // Above the panels and left of the menu
    private fun tap() = rule.onRoot().performTouchInput { click(Offset(40f, 120f)) }

    private fun panel(name: String) {
        tap()
        frames(30)
        rule.onNodeWithContentDescription(name).performClick()
        frames(30)
    }

    /**
     * onNode fails unless exactly one node has SetProgress, so only one slider may be on screen.
     * SetProgress sets the value directly, for example 2f.
     */
    private fun slide(value: Float) = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /**
     * Eight samples give seven differences. Each difference is an earlier offset minus a later
     * one, because the text moves toward smaller offsets. max passes over a negative difference
     * from a frame where the run started again.
     */
    private fun largestStep(text: String) = offsets(text, 8).zipWithNext { a, b -> a - b }.max()

    @Test
    fun barrageRunsFromTheRightEdgeUntilTheTextHasLeft() {
        // The root's height stands for the box width because the run travels along the screen's
        // height.
        val boxWidth = rule.onRoot().fetchSemanticsNode().size.height.toFloat()
        val textWidth = barrage(BarrageDefaultText).fetchSemanticsNode().size.width
        val runs = offsets(BarrageDefaultText, 12)
        // The largest offset must equal the box width, so each run starts at the edge.
        assertEquals(boxWidth, runs.max())
        // The smallest offset must lie more than one step below minus the text width, which shows
        // the text fully left the box before the run restarted. For example, a 300 px text with a
        // 10 px step needs some offset under -290.
        assertTrue(runs.min() < largestStep(BarrageDefaultText) - textWidth)
    }

    @Test
    fun tapShowsToolbarUntilSettingTimesOutAndTapDismisses() {
        tap()
        frames(30)
        rule.onNodeWithContentDescription("menu").assertExists()
        // After 5000 ms with no interaction the toolbar is hidden, so its text button no longer
        // exists.
        rule.mainClock.advanceTimeBy(5000)
        frames(30)
        rule.onNodeWithContentDescription("text").assertDoesNotExist()

        panel("text")
        // With a panel open, 6000 ms pass and the send button remains. Only the next tap hides the
        // toolbar.
        rule.mainClock.advanceTimeBy(6000)
        frames(1)
        rule.onNodeWithText("发送").assertExists()
        tap()
        frames(30)
        rule.onNodeWithContentDescription("menu").assertDoesNotExist()
    }

    @Test
    fun textPanelSendsEachNewText() {
        panel("text")
        val field = rule.onNode(hasSetTextAction())
        for (text in listOf("Hello", "World!")) {
            field.performTextClearance()
            field.performTextInput(text)
            rule.onNodeWithText("发送").performClick()
            frames(2)
            barrage(text).assertExists()
            // Right after a send the button is disabled, and input of only spaces also leaves it
            // disabled.
            rule.onNodeWithText("发送").assertIsNotEnabled()
        }
        field.performTextClearance()
        field.performTextInput("   ")
        frames(1)
        rule.onNodeWithText("发送").assertIsNotEnabled()
    }

    @Test
    fun sizeSliderScalesTheText() {
        val width = barrage(BarrageDefaultText).fetchSemanticsNode().size.width
        panel("size")
        slide(2f)
        frames(2)
        // Size 2f must make the text more than 1.8 times as wide, which leaves room for rounding
        // in text measurement.
        assertTrue(barrage(BarrageDefaultText).fetchSemanticsNode().size.width > width * 1.8)
    }

    @Test
    fun speedSliderChangesTheStep() {
        val step = largestStep(BarrageDefaultText)
        panel("speed")
        slide(2f)
        // Speed 2f must double the largest step per frame, within 10 percent.
        assertEquals(step * 2, largestStep(BarrageDefaultText), step * 0.1f)
    }

    /**
     * Walks the view tree depth first and collects every PlayerView, so the count tells whether a
     * video is showing.
     */
    private fun View.players(): List<PlayerView> = when (this) {
        is PlayerView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).players() }
        else -> emptyList()
    }

    @Test
    fun backgroundPicksVideoOrColourAndBrightnessLastsWhileShown() {
        val window = rule.activity.window
        // The starting brightness is kept so the test can check it comes back after the screen is
        // left.
        val brightness = window.attributes.screenBrightness
        panel("background")
        // The second lazy row holds the videos' thumbnails, the first the colours
        val rows = rule.onAllNodes(hasScrollToIndexAction())
        // Picking the first thumbnail adds one PlayerView, and picking the second colour removes
        // it again.
        rows[1].onChildren()[0].performClick()
        frames(2)
        assertEquals(1, window.decorView.players().size)
        rows[0].onChildren()[1].performClick()
        frames(2)
        assertEquals(0, window.decorView.players().size)

        slide(0.5f)
        assertEquals(0.5f, window.attributes.screenBrightness)
        rule.onNodeWithContentDescription("menu").performClick()
        frames(2)
        rule.onNodeWithText("我的").performClick()
        frames(60)
        // After moving to the mine page the earlier brightness is back, so the slider's 0.5 lasts
        // only while the screen is shown.
        assertEquals(brightness, window.attributes.screenBrightness)
    }
}
