/*
 * Holds the measured text width and the box width used for the barrage.
 */
package renrevik.idol.barrage.state

data class BarrageSizeStatus(
    val textWidth: Float,
    val boxWidth: Float,
)
