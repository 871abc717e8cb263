package renrevik.common.fundamental.protocol

import kotlinx.serialization.Serializable

/** The server's reason for refusing a request. */
@Serializable
data class ErrorReply(val message: String)
