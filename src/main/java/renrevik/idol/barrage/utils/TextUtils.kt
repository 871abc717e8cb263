package renrevik.idol.barrage.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/**
 * 查找能使给定文本的固有高度接近目标高度的最优字体大小。
 * 此函数假定 TextStyle 中指定了一个初始正字体大小，
 * 它将基于此初始大小进行调整以找到最佳值。
 *
 * @param text 要测量的文本。
 * @param targetHeightPx 文本的目标高度（以像素为单位）。
 * @param textMeasurer 用于测量文本的 TextMeasurer 实例。
 * @param style TextStyle 对象。此样式对象**必须**具有一个特定且为正值的 [TextStyle.fontSize]。
 *              这个特定的 `fontSize` 将作为搜索算法的初始猜测。
 * @param minFontSizeSp 允许的最小 TextUnit 字体大小。
 * @param maxFontSizeSp 允许的最大 TextUnit 字体大小。
 * @param tolerancePx 认为是可接受匹配的高度容差（以像素为单位）。
 * @param maxIterations 搜索的最大迭代次数。
 * @return OptimalFontMetrics 包含找到的最优 TextUnit 字体大小和文本的实际测量尺寸。
 */
fun findOptimalFontSizeForHeight(
    text: String,
    targetHeightPx: Float,
    textMeasurer: TextMeasurer,
    style: TextStyle, // 要求 style.fontSize 是特定的且 > 0
    minFontSizeSp: TextUnit = 8.sp, // 字体大小下限
    maxFontSizeSp: TextUnit = 300.sp, // 字体大小上限
    tolerancePx: Float = 2f, // 搜索精度
    maxIterations: Int = 20 // 最大迭代次数
): OptimalFontMetrics {

    // --- 处理空字符串或目标高度无效的情况 ---
    // 若 style.fontSize 是特定且为正值则直接使用它，否则使用 `minFontSizeSp`。
    if (text.isEmpty() || targetHeightPx <= 0f) {
        // No search runs here, so this size is never clamped to the min/max range.
        val effectiveEmptyTextFontSize =
            if (style.fontSize.isSpecified && style.fontSize.value > 0) style.fontSize else minFontSizeSp
        val emptyStyle = style.copy(fontSize = effectiveEmptyTextFontSize)
        val result = textMeasurer.measure(
            text = AnnotatedString(text),
            style = emptyStyle,
            maxLines = 1
        )
        return OptimalFontMetrics(
            fontSize = effectiveEmptyTextFontSize,
            textWidthPx = result.size.width.toFloat(),
            textHeightPx = result.size.height.toFloat()
        )
    }

    // --- 强制要求 TextStyle.fontSize 必须是特定且为正值 ---
    // 这是此函数的核心前提条件。如果 style.fontSize 是 Unspecified，或者其值是负数或零（对于SP），
    // 逻辑就需要一个明确的特定正值作为搜索的起点。
    require(style.fontSize.isSpecified && style.fontSize.value > 0) {
        "The TextStyle passed to findOptimalFontSizeForHeight must have a specified and positive initial fontSize."
    }

    // --- 初始化搜索参数 ---
    // `currentFontSizeSp` 是我们正在迭代的当前字号，以 "sp" 为单位。
    // `currentFontSizeSp` 的初始值是 `style.fontSize` 所指定的字号。这现在是我们唯一且正确的起点。
    var currentFontSizeSp = style.fontSize.value

    // `bestSoFar...` 变量用于跟踪在迭代过程中找到的最佳结果（最接近目标高度）。
    var bestSoFarDiff = Float.MAX_VALUE
    // Set on the first pass and always updated together with bestSoFarFontSizeSp, so both describe
    // the same measurement.
    var bestSoFarResult: TextLayoutResult? = null
    var bestSoFarFontSizeSp = currentFontSizeSp



    // --- 开始迭代搜索 ---
    for (iterationCount in 0..<maxIterations) {
        // 1. 应用当前的字号猜测，创建用于测量的 TextStyle。
        val styleForThisIteration = style.copy(fontSize = currentFontSizeSp.sp)

        // 2. 测量当前字号下文本的高度。
        val measuredLayout = textMeasurer.measure(
            text = AnnotatedString(text),
            style = styleForThisIteration,
            maxLines = 1      // 只测量一行
        )
        val measuredTextHeight = measuredLayout.size.height.toFloat()

        // 3. 检查高度是否在容差范围内。如果是，则找到了一个满意的答案。
        val diffToTarget = abs(measuredTextHeight - targetHeightPx)
        if (diffToTarget <= tolerancePx) {
            return OptimalFontMetrics(
                fontSize = currentFontSizeSp.sp,
                textWidthPx = measuredLayout.size.width.toFloat(),
                textHeightPx = measuredTextHeight
            )
        }

        // 4. 如果当前结果比记录的最佳结果更好，则更新最佳结果。
        //    bestSoFarDiff 的初始值为 Float.MAX_VALUE，所以第一次迭代通常会更新。
        if (diffToTarget < bestSoFarDiff) {
            bestSoFarDiff = diffToTarget
            bestSoFarResult = measuredLayout
            bestSoFarFontSizeSp = currentFontSizeSp
        }


        // 5. 计算下一次迭代的字号猜测。
        //    核心思想是根据当前测量高度与目标高度的比例来调整字号，以实现线性逼近。
        val scaleFactor = if (measuredTextHeight == 0f) {
            // 边缘情况处理：如果测量到的文本高度为0（例如，文本不可见或样式问题导致）。
            // 此时，当前字号可能无效。
            // 如果当前字号更接近上限 (maxFontSizeSp)，则缩小字体，否则放大字体。
            if (currentFontSizeSp > (minFontSizeSp.value + maxFontSizeSp.value) / 2) 0.8f else 1.2f // 尝试缩小或适度放大
        } else {
            // Proportional step: target 60px, measured 40px at 20sp gives 1.5, so the next guess
            // is 30sp.
            targetHeightPx / measuredTextHeight // 正常情况下，计算缩放因子
        }
        // Clamping follows, so an unreachable target leaves the guess pinned at minFontSizeSp or
        // maxFontSizeSp.
        var nextFontSizeGuessSp = currentFontSizeSp * scaleFactor

        // 6. 限制下一个字号猜测值在预设的最小和最大字号范围内。
        //    这是避免无限循环或产生无效字号的关键。
        nextFontSizeGuessSp = nextFontSizeGuessSp.coerceIn(minFontSizeSp.value, maxFontSizeSp.value)


        // After the first pass, a next guess within 0.1sp of the best size ends the search early,
        // but only when the best beats the current measurement. If the current one is the best,
        // the diffs are equal and the loop goes on.
        if (iterationCount > 0 && abs(nextFontSizeGuessSp - bestSoFarFontSizeSp) < 0.1f) { // 例如，如果字号变化非常小
            val finalStyleForBest = style.copy(fontSize = bestSoFarFontSizeSp.sp)
            // bestSoFarResult is already set by step 4 of the first pass, so this fallback
            // measurement is not reached.
            val finalMeasured = bestSoFarResult
                ?: textMeasurer.measure(AnnotatedString(text), finalStyleForBest, maxLines = 1)
            if (abs(finalMeasured.size.height - targetHeightPx) < diffToTarget) {
                return OptimalFontMetrics(
                    fontSize = bestSoFarFontSizeSp.sp,
                    textWidthPx = finalMeasured.size.width.toFloat(),
                    textHeightPx = finalMeasured.size.height.toFloat()
                )
            }
        }
        // The tighter 0.01sp convergence test only stops the loop in the second half of the
        // iterations. The best result is then returned below.
        if (abs(nextFontSizeGuessSp - bestSoFarFontSizeSp) < 0.01f && iterationCount > maxIterations / 2) { // 字号已收敛，提前跳出
            // bestSoFar... 已经记录了最佳结果
            break // 即使当前 diffToTarget > tolerancePx，也基于 bestSoFar... 的结果返回
        }

        currentFontSizeSp = nextFontSizeGuessSp
    }

    // --- 循环结束后的处理 ---
    // 使用在所有迭代中找到的、使测量高度最接近目标高度的那个 TextLayoutResult。

    // 为了确保返回的结果与 `bestSoFarFontSizeSp` 完全对应，
    // 若没有对应的测量结果，则使用 `bestSoFarFontSizeSp` 再测量一次。
    val finalStyleToReturn = style.copy(fontSize = bestSoFarFontSizeSp.sp)
    // The sizes match whenever bestSoFarResult is set. It is null, and a fresh measurement is
    // taken, only when maxIterations is 0 or less. In that case the unclamped style.fontSize is
    // returned.
    val finalMeasuredResultToReturn = if (bestSoFarResult != null && abs(bestSoFarFontSizeSp - bestSoFarResult.layoutInput.style.fontSize.value) < 0.01f) {
        // 如果 bestSoFarResult 确实是由 bestSoFarFontSizeSp 产生的，可以直接用
        bestSoFarResult
    } else {
        // 否则，强制用最终确定的字号重新测量一次以确保一致性
        textMeasurer.measure(
            text = AnnotatedString(text),
            style = finalStyleToReturn,
            maxLines = 1
        )
    }

    return OptimalFontMetrics(
        fontSize = bestSoFarFontSizeSp.sp, // 返回在范围内且使测量高度最接近目标高度的字号
        textWidthPx = finalMeasuredResultToReturn.size.width.toFloat(),
        textHeightPx = finalMeasuredResultToReturn.size.height.toFloat()
    )
}
