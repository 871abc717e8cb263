/*
 * Turns a four-state status into what the screen shows: nothing, a spinner that blocks the screen,
 * or a message dialog. Callers keep the status as state, set Processing before work and Success or
 * Failure after it, and pass a dismiss callback that sets it back to Dismiss. ProcessDialog itself
 * never changes the status. Success and Failure render the same way and differ only in their type.
 */
package renrevik.common.basic.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The status a caller keeps for ProcessDialog; Dismiss means no dialog is on screen.
 */
sealed interface ProcessDialogStatus {
    data object Dismiss : ProcessDialogStatus
    data object Processing : ProcessDialogStatus
    data class Success(val message: String) : ProcessDialogStatus
    data class Failure(val message: String) : ProcessDialogStatus
}

/**
 * Shows nothing on Dismiss and a spinner that can't be dismissed while processing. A result shows
 * its message; the OK button and taps outside both call [dismiss].
 */
@Composable
fun ProcessDialog(status: ProcessDialogStatus, dismiss: () -> Unit) {
    when (status) {
        ProcessDialogStatus.Dismiss -> {}
        ProcessDialogStatus.Processing -> {
            // The empty onDismissRequest ignores back presses and outside taps, so the spinner
            // stays until the caller changes the status.
            Dialog(onDismissRequest = {}) {
                Surface(shape = AlertDialogDefaults.shape) {
                    Box(modifier = Modifier.padding(24.dp)) {
                        ProcessLoading()
                    }
                }
            }
        }
        is ProcessDialogStatus.Success -> ProcessMessageDialog(status.message, dismiss)
        is ProcessDialogStatus.Failure -> ProcessMessageDialog(status.message, dismiss)
    }
}

@Composable
private fun ProcessMessageDialog(message: String, dismiss: () -> Unit) {
    // The confirm button and any dismiss request, such as an outside tap or back, run the same
    // callback.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = dismiss) {
                Text("确定")
            }
        },
        text = { Text(message) },
    )
}

/**
 * A bare spinner, also used as the body of the processing dialog.
 */
@Composable
fun ProcessLoading() {
    CircularProgressIndicator()
}
