package renrevik.common.fundamental

import kotlinx.serialization.Serializable

/**
 * The frame's routes; the app adds its own through FundamentalNavHost's builder.
 */
object BasicRoutes {
    @Serializable
    data object Home

    @Serializable
    data object Mine

    @Serializable
    data object Login

    @Serializable
    data object Register

    @Serializable
    data object FakeLogin

    @Serializable
    data object Feedback

    @Serializable
    data class Privacy(val type: PrivacyType)

    @Serializable
    data object Payment

    @Serializable
    data object PurchaseRecords
}
