/*
 * The body of a feedback post. FeedbackState sends it only when the text isn't blank.
 */
package renrevik.common.fundamental.protocol.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequest(val text: String)
