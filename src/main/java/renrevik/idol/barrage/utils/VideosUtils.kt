/*
 * Lists sixteen bundled background video clips as file URLs under the android_asset path, so a
 * caller can pick one by position.
 */
package renrevik.idol.barrage.utils

/**
 * The order is fixed, so an index always names the same clip; valid indices run from 0 to 15.
 */
val BackgroundVideoAssetPaths: List<String> = listOf(
    "file:///android_asset/effect_bg_one.mp4",
    "file:///android_asset/effect_bg_two.mp4",
    "file:///android_asset/effect_bg_three.mp4",
    "file:///android_asset/effect_bg_four.mp4",
    "file:///android_asset/effect_bg_five.mp4",
    "file:///android_asset/effect_bg_six.mp4",
    "file:///android_asset/effect_bg_seven.mp4",
    "file:///android_asset/effect_bg_eight.mp4",
    "file:///android_asset/effect_bg_nine.mp4",
    "file:///android_asset/effect_bg_ten.mp4",
    "file:///android_asset/effect_bg_eleven.mp4",
    "file:///android_asset/effect_bg_twelve.mp4",
    "file:///android_asset/effect_bg_thirteen.mp4",
    "file:///android_asset/effect_bg_fourteen.mp4",
    "file:///android_asset/effect_bg_fifteen.mp4",
    "file:///android_asset/effect_bg_sixteen.mp4",
)
