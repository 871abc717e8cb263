/*
 * Holds the Compose state for a full-screen barrage text screen: edit mode, text style and scale,
 * measured widths, speed, background and screen brightness. rememberBarrageState builds one
 * instance per composition, seeding the font size from findOptimalFontSizeForHeight with the
 * window width. While remembered() runs, each new textStatus is re-measured into sizeStatus.
 * Effects return Setting mode to Dismiss after five seconds and restore the window's brightness
 * when the composable leaves.
 */
package renrevik.idol.barrage.state

import android.content.Context
import android.view.Window

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

import renrevik.common.basic.model.BasicRememberObserver
import renrevik.idol.barrage.utils.OptimalFontMetrics
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.delay
import renrevik.idol.barrage.utils.findOptimalFontSizeForHeight
import renrevik.resource.text.RenrevikFontFamily
import renrevik.resource.text.RenrevikFontFamilyList

class BarrageState internal constructor(
    private val context: Context,
    private val window: Window?,
    optimalFontMetrics: OptimalFontMetrics,
    private val boxSize: Size,
    private val textMeasurer: TextMeasurer
) : BasicRememberObserver(){
    /**
     * Each change restarts the five-second auto-dismiss effect in rememberBarrageState.
     */
    var editStatus by mutableStateOf<EditBarrageStatus>(EditBarrageStatus.Dismiss)

    /**
     * Baseline for scaling: changeFontSize(1.5f) on a 100 sp baseline gives 150 sp.
     */
    val initialFontSize = optimalFontMetrics.fontSize

    var fontSizeScale by mutableFloatStateOf(1.0f)

    var textStatus by mutableStateOf(BarrageTextStatus(
        text = BarrageDefaultText,
        fontSize = initialFontSize
    ))

    /**
     * Starts from the fitted metrics so widths are valid before the first re-measure finishes.
     */
    var sizeStatus by mutableStateOf(BarrageSizeStatus(
        textWidth = optimalFontMetrics.textWidthPx,
        boxWidth = boxSize.width
    ))

    var speed by mutableFloatStateOf(1.0f)

    var backgroundStatus by mutableStateOf<BackgroundStatus>(BackgroundStatus.SolidColor())

    /**
     * Uses 0.1f when there is no window.
     */
    var light by mutableFloatStateOf(window?.attributes?.screenBrightness?:0.1f)

    // Re-measures the text whenever it changes and updates the size status
    override suspend fun remembered() {
        // snapshotFlow only emits when textStatus changes, and collectLatest drops a pending
        // result when newer text arrives.
        snapshotFlow { textStatus }.map {
            // maxLines = 1 makes the width that of one unwrapped line.
            textMeasurer.measure(
                text = it.text,
                style = TextStyle(
                    color = it.color,
                    fontSize = it.fontSize,
                    fontFamily = it.fontFamily.font
                ),
                maxLines = 1
            )
        }.collectLatest {
            // Only textWidth can change here; boxWidth always repeats the remembered box width.
            sizeStatus = BarrageSizeStatus(
                textWidth = it.size.width.toFloat(),
                boxWidth = boxSize.width
            )
        }
    }

    fun settingClick(status: EditBarrageStatus){
        // Clicking the status that is already active falls back to Setting. For example, Setting
        // then Setting stays Setting, while Setting then any other status switches to that status.
        editStatus = if(editStatus == status) EditBarrageStatus.Edit.Setting else status
    }

    fun changeText(text: String){
        // Empty or whitespace-only input is ignored and keeps the current text.
        if(text.isBlank().not()){
            textStatus = textStatus.copy(text = text)
        }
    }
    fun changeFontSize(scale: Float){
        // Scales from the baseline rather than the current size, so repeated calls do not
        // compound.
        textStatus = textStatus.copy(fontSize = initialFontSize * scale)
        fontSizeScale = scale
    }
    fun changeLight(value: Float){
        // The attributes are assigned back to the window so that the new brightness takes effect.
        window?.attributes?.let {
            it.screenBrightness = value
            window.attributes = it
        }
        // This is updated even when there is no window to apply the value to.
        light = value
    }
}

const val BarrageDefaultText = "\u8bf7\u8f93\u5165\u5f39\u5e55\u5185\u5bb9"

/**
 * Reversed order: last() is the first entry of RenrevikFontFamilyList and first() its last; both
 * throw on an empty list.
 */
val BarrageFontFamilyList: List<RenrevikFontFamily> = RenrevikFontFamilyList.reversed()

/**
 * Passed with the default text and the container width to findOptimalFontSizeForHeight, which
 * yields the baseline font size.
 */
val BarrageDefaultTextStyle = TextStyle(
    color = Color.Green,
    fontSize = 300.sp,
    fontFamily = BarrageFontFamilyList.last().font,
)

@Composable
fun rememberBarrageState(): BarrageState {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val window = activity?.window
    val windowInfo = LocalWindowInfo.current
    val textMeasurer = rememberTextMeasurer()
    // Has no keys, so it is computed once from the first composition's container width.
    val optimalFontSize = remember {
        findOptimalFontSizeForHeight(
            BarrageDefaultText,
            windowInfo.containerSize.width.toFloat(),
            textMeasurer,
            BarrageDefaultTextStyle,
        )
    }

    // Also has no keys, so the context, window, box size and measurer are fixed when the state is
    // first remembered.
    val barrageState = remember {
        BarrageState(
            context = context,
            window = window,
            optimalFontMetrics = optimalFontSize,
            // width and height are passed swapped
            boxSize = IntSize(
                windowInfo.containerSize.height,
                windowInfo.containerSize.width,
            ).toSize(),
            textMeasurer = textMeasurer,
        )
    }

    //设置停留时间
    LaunchedEffect(barrageState.editStatus) {
        // The effect restarts on each editStatus change and cancels any pending delay, so leaving
        // Setting within five seconds prevents the dismiss.
        if (barrageState.editStatus is EditBarrageStatus.Edit.Setting) {
            delay(5000)
            barrageState.editStatus = EditBarrageStatus.Dismiss
        }
    }

    //退出界面 恢复初始亮度
    DisposableEffect(window) {
        // Read before any changeLight call, so the window's starting brightness is what gets
        // restored.
        val defaultScreenBrightness = window?.attributes?.screenBrightness

        onDispose {
            window?.let {
                val layoutParams = it.attributes
                // If no starting value was read, the attributes are reassigned unchanged.
                defaultScreenBrightness?.let { brightness ->
                    layoutParams.screenBrightness = brightness
                }
                it.attributes = layoutParams
            }
        }
    }

    return barrageState
}
