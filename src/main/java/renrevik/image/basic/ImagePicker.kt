/*
 * A screen whose centred button opens the system photo picker, limited to images; a non-null
 * result Uri goes to onPick. On first composition it may also ask for the storage-read permission
 * that matches the Android version. It asks only when defaultRequestPermissions is set and the
 * permission isn't granted yet, and it ignores the answer.
 */
package renrevik.image.basic

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * A screen with one button that opens the system image picker; the picked image's Uri goes to
 * [onPick], and a cancelled pick changes nothing.
 */
@Composable
fun ImagePicker(
    defaultRequestPermissions: Boolean,
    modifier: Modifier = Modifier,
    navigateUp: () -> Unit,
    onPick: (Uri) -> Unit,
) {
    val context = LocalContext.current
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(onPick)
    }
    // The system picker needs no permission; the grant is for callers that read the image's file.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Runs once on entering composition; a denied request doesn't stop the picker from working.
    LaunchedEffect(Unit) {
        // From Android 13 (API 33) image access has its own permission; before that it falls under
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        // Nothing is asked when the flag is off or the permission is already granted.
        if (defaultRequestPermissions && !granted) {
            permissionLauncher.launch(permission)
        }
    }
    Scaffold(
        modifier = modifier,
        topBar = { RenrevikTopBar("选择图片", navigateUp) },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            // ImageOnly keeps videos out of the picker.
            Button(
                onClick = {
                    pickLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
            ) {
                Text("从相册选择")
            }
        }
    }
}
