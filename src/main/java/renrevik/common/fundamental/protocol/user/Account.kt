package renrevik.common.fundamental.protocol.user

import kotlinx.serialization.Serializable

@Serializable
data class AccountRequest(val mobile: String, val password: String)

/** A signed-in account: its token and whether it is VIP. */
@Serializable
data class AccountReply(val token: String, val vip: Boolean)
