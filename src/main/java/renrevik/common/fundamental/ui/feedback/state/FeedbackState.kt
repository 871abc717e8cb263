/*
 * Holds the feedback text and the dialog status, and posts the text in the composition's coroutine
 * scope. The screen reads both fields as Compose state, so each change redraws the form and the
 * dialog.
 */
package renrevik.common.fundamental.ui.feedback.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.ServerClient
import renrevik.common.fundamental.ServerException
import renrevik.common.fundamental.protocol.feedback.FeedbackRequest

class FeedbackState(private val scope: CoroutineScope) {
    var feedbackText by mutableStateOf("")
    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    /**
     * Text that is blank, such as only spaces, fails at once without sending a request.
     */
    fun feedback() {
        if (feedbackText.isBlank()) {
            processing = ProcessDialogStatus.Failure("请输入反馈内容")
            return
        }
        // Processing is set before the launch so that the blocking dialog appears at once.
        processing = ProcessDialogStatus.Processing
        // The scope comes from rememberCoroutineScope, so leaving the screen cancels the request.
        // Dispatchers.Main keeps the state writes on the main thread.
        scope.launch(Dispatchers.Main) {
            processing = try {
                ServerClient.feedback(FeedbackRequest(text = feedbackText))
                // The text is cleared only on success; after a failure it stays so the user can
                // send again.
                feedbackText = ""
                ProcessDialogStatus.Success("感谢您的反馈")
            } catch (e: ServerException) {
                // Only ServerException is caught here, and its message is what the dialog shows.
                ProcessDialogStatus.Failure(e.message.orEmpty())
            }
        }
    }
}

@Composable
fun rememberFeedbackState(): FeedbackState {
    val scope = rememberCoroutineScope()
    return remember { FeedbackState(scope = scope) }
}
