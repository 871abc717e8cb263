/*
 * Shows an image picker until the user picks an image, then hands that image's Uri to the caller's
 * content. BasicAnimateContent switches between the two states.
 */
package renrevik.image.basic

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import renrevik.common.basic.widget.BasicAnimateContent

@Composable
fun ImageSinglePickerScreen(
    defaultRequestPermissions: Boolean,
    navigateUp: () -> Unit,
    content: @Composable (Uri) -> Unit
) {
    // Null means nothing has been picked yet, and that case shows the picker.
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    BasicAnimateContent(
        imageUri.value,
        title = "Image Single Picker"
    ) { uri ->
        if (uri == null) {
            ImagePicker(defaultRequestPermissions, Modifier.fillMaxSize(), navigateUp = navigateUp) {
                // Storing the picked Uri recomposes this screen, and the non-null branch then
                // renders content in place of the picker.
                imageUri.value = it
            }
        } else {
            content(uri)
        }
    }
}
