package renrevik.idol.barrage.state

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.delay
import renrevik.idol.barrage.utils.findOptimalFontSizeForHeight
import renrevik.resource.text.RenrevikFontFamily
import renrevik.resource.text.renrevikFontFamilyList

const val BarrageDefaultText = "\u8bf7\u8f93\u5165\u5f39\u5e55\u5185\u5bb9"

/**
 * Reversed order: last() is the first entry of renrevikFontFamilyList and first() its last; both
 * throw on an empty list.
 */
val BarrageFontFamilyList: List<RenrevikFontFamily> = renrevikFontFamilyList.reversed()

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
    // Computed once; later container size changes do not recompute it. The width serves as the
    // height limit, matching the swapped windowSize.
    val optimalFontSize = remember {
        findOptimalFontSizeForHeight(
            BarrageDefaultText,
            windowInfo.containerSize.width,
            textMeasurer,
            BarrageDefaultTextStyle,
        )
    }

    val barrageState = remember {
        BarrageState(
            context = context,
            window = window,
            optimalFontSize = optimalFontSize,
            // width and height are passed swapped
            windowSize = IntSize(
                windowInfo.containerSize.height,
                windowInfo.containerSize.width,
            ).toSize(),
            textMeasurer = textMeasurer,
        )
    }

    //设置停留时间
    LaunchedEffect(barrageState.editStatus) {
        // Only Setting returns to Dismiss after 5 s. Any other status change restarts this effect
        // and cancels the pending delay.
        if (barrageState.editStatus is EditBarrageStatus.Edit.Setting) {
            delay(5000)
            barrageState.editStatus = EditBarrageStatus.Dismiss
        }
    }

    //退出界面 恢复初始亮度
    DisposableEffect(window) {
        // Read once when the effect starts, so later brightness changes are undone on dispose. A
        // null window leaves brightness untouched.
        val defaultScreenBrightness = window?.attributes?.screenBrightness

        onDispose {
            window?.let {
                val layoutParams = it.attributes
                defaultScreenBrightness?.let { brightness ->
                    layoutParams.screenBrightness = brightness
                }
                // Reassigning attributes is what applies the change to the window.
                it.attributes = layoutParams
            }
        }
    }

    return barrageState
}
