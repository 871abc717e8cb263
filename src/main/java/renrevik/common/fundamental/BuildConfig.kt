package renrevik.common.fundamental

import renrevik.common.fundamental.constants.Market

/**
 * Build settings of the frame.
 */
object BuildConfig {
    // When true, payment stays on whatever the basic data store says.
    const val ENFORCE_PAYMENT = false
    val MARKET: Market = Market.OFFICIAL
    // Address of the server the app talks to.
    var SERVER_URL = "http://localhost:8321"
}
