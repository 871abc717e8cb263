/*
 * A form that sends free-text feedback. The text field and the button work on a FeedbackState, and
 * ProcessDialog shows that state's processing status. The state is remembered inside the
 * Scaffold's content. The button calls FeedbackState.feedback, which checks the text, posts it and
 * clears it on success.
 */
package renrevik.common.fundamental.ui.feedback

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.ui.feedback.state.rememberFeedbackState

@Composable
fun FeedbackScreen(navigateUp: () -> Unit) {
    Scaffold(
        Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar("意见反馈", navigateUp)
        },
    ) { padding ->
        val state = rememberFeedbackState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding),
        ) {
            // The field is controlled: it shows state.feedbackText and writes every edit back.
            // minLines 5 keeps the box tall even when it is empty.
            OutlinedTextField(
                state.feedbackText,
                { state.feedbackText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                minLines = 5,
                shape = RoundedCornerShape(16.dp),
            )
            // The button stays enabled; while sending, the modal processing dialog covers the form
            // instead.
            Button(
                state::feedback,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp),
            ) {
                // The fixed send label.
                Text("发送")
            }
        }
        // The dialog is placed after the Column so it draws over the form. Dismissing it sets the
        // status back to Dismiss.
        ProcessDialog(state.processing, { state.processing = ProcessDialogStatus.Dismiss })
    }
}
