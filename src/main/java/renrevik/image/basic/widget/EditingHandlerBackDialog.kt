/*
 * Confirmation dialog for leaving image editing: confirming closes the dialog and then runs the
 * back action, while cancelling or dismissing outside only closes it.
 */
package renrevik.image.basic.widget

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun EditingHandlerBackDialog(
    text: String = "正在编辑图片，确认退出？",
    onDismiss: () -> Unit,
    onBack: () -> Unit
) {
    // onDismiss runs before onBack, so the dialog-closing step always happens first.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    onBack()
                }
            ) {
                Text("退出")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        text = { Text(text) }
    )
}
