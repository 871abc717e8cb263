/*
 * Checks the ready-text and font pickers on the barrage screen's panels, and that
 * generateRenrevikTexts rejects a malformed asset. openPanel stops the clock, taps the input and
 * then the panel named by its description, ticking between steps. fontOf reads the font family
 * from a text node's layout. The expected texts and fonts come from generateRenrevikTexts and
 * RenrevikFontFamilyList. The first text type must therefore hold at least two texts.
 */
package renrevik.resource.text

import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import com.ralraro.barrage.MainActivity
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarragePickersTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The barrage moves on every frame, so time is advanced by hand.
    private fun tick() = rule.mainClock.advanceTimeBy(1000)

    private fun openPanel(description: String) {
        rule.mainClock.autoAdvance = false
        tick()
        rule.onNodeWithText("请输入弹幕内容").performClick()
        tick()
        rule.onNodeWithContentDescription(description).performClick()
        tick()
    }

    private fun fontOf(text: SemanticsNodeInteraction): FontFamily? {
        val layouts = mutableListOf<TextLayoutResult>()
        text.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.fontFamily
    }

    @Test
    fun pickedReadyTextFillsTheFieldAndIsSent() {
        openPanel("text")
        rule.onNodeWithText("选择文案").performClick()
        val types = rule.activity.generateRenrevikTexts().data
        // The texts load off the main thread.
        rule.waitUntil(5000) {
            // Each poll ticks the stopped clock so the loaded texts can be composed.
            tick()
            rule.onAllNodesWithText(types.first().type).fetchSemanticsNodes().isNotEmpty()
        }
        types.forEach { rule.onNodeWithText(it.type).assertExists() }
        // One sheet over the activity, not one nested in another
        assertEquals(2, rule.onAllNodes(isRoot()).fetchSemanticsNodes().size)
        val picked = types.first().texts[1]
        // filterToOne fails unless exactly one sibling of the picked text is clickable, and that
        // sibling is clicked.
        rule.onNodeWithText(picked).onSiblings().filterToOne(hasClickAction()).performClick()
        tick()
        rule.onNodeWithText(types.first().type).assertDoesNotExist()
        rule.onNode(hasSetTextAction()).assert(hasText(picked))

        rule.onNodeWithText("发送").performClick()
        tick()
        // After sending, the text shows in both the field and the barrage, so leaving out the
        // field must leave exactly one node.
        rule.onAllNodesWithText(picked).filterToOne(!hasSetTextAction()).assertExists()
    }

    @Test
    fun eachFontPickChangesTheBarrageFont() {
        openPanel("font")
        for (name in listOf("博洋柳体", "即墨体")) {
            rule.onNodeWithText(name).performClick()
            tick()
            // The font is compared through FontFamily equality with the listed entry.
            val expected = RenrevikFontFamilyList.first { it.name == name }.font
            assertEquals(expected, fontOf(rule.onNodeWithText("请输入弹幕内容", useUnmergedTree = true)))
        }
    }

    @Test
    fun wrongAssetFailsLoudly() {
        // An asset-only package whose texts lack the "texts" list.
        val apk = File.createTempFile("wrong", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/renrevik_texts.json"))
            it.write("""{"data":[{"type":"应援"}]}""".toByteArray())
        }
        val wrong = object : ContextWrapper(rule.activity) {
            // A fresh AssetManager given only the zip's path makes generateRenrevikTexts read the
            // malformed file alone.
            override fun getAssets() = AssetManager().apply { addAssetPath(apk.path) }
        }
        // The item lacks its texts list, so decoding must throw SerializationException instead of
        // returning partial data.
        assertThrows(SerializationException::class.java) { wrong.generateRenrevikTexts() }
    }
}
