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

class BarrageState private constructor(
    private val context: Context,
    private val window: Window?,
    optimalFontMetrics: OptimalFontMetrics,
    private val boxSize: Size,
    private val textMeasurer: TextMeasurer
) : BasicRememberObserver(){
    var editStatus by mutableStateOf<EditBarrageStatus>(EditBarrageStatus.Dismiss)

    val initialFontSize = optimalFontMetrics.fontSize

    var fontSizeScale by mutableFloatStateOf(1.0f)

    var textStatus by mutableStateOf(BarrageTextStatus(
        text = "请输入弹幕内容",
        fontSize = initialFontSize
    ))

    var sizeStatus by mutableStateOf(BarrageSizeStatus(
        textWidth = optimalFontMetrics.textWidthPx,
        boxWidth = boxSize.width
    ))

    var speed by mutableFloatStateOf(1.0f)

    var backgroundStatus by mutableStateOf<BackgroundStatus>(BackgroundStatus.SolidColor())

    /**
     * Without a window this starts at 0.1; a window's value can be -1, meaning no override.
     */
    var light by mutableFloatStateOf(window?.attributes?.screenBrightness?:0.1f)

    // Re-measures the text whenever it changes and updates the size status
    override suspend fun remembered() {
        snapshotFlow { textStatus }.map {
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
            // boxWidth stays the initial box width; only textWidth follows the text.
            sizeStatus = BarrageSizeStatus(
                textWidth = it.size.width.toFloat(),
                boxWidth = boxSize.width
            )
        }
    }

    fun settingClick(status: EditBarrageStatus){
        // Choosing the already open status again toggles back to the Setting panel.
        editStatus = if(editStatus == status) EditBarrageStatus.Edit.Setting else status
    }

    fun changeText(text: String){
        // Blank input is ignored, so the previous text stays and is still measured.
        if(text.isBlank().not()){
            textStatus = textStatus.copy(text = text)
        }
    }
    fun changFontSize(scale: Float){
        // Scale is relative to initialFontSize, not compounded: with 40sp, scale 1.5 always gives
        // 60sp.
        textStatus = textStatus.copy(fontSize = initialFontSize * scale)
        fontSizeScale = scale
    }
    fun changeLight(value: Float){
        window?.attributes?.let {
            it.screenBrightness = value
            // The attributes must be assigned back for the window to apply the new brightness.
            window.attributes = it
        }
        light = value
    }
}
