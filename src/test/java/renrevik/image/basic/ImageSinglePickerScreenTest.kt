/*
 * Sets ImageSinglePickerScreen as the activity content and checks three things through
 * Robolectric's activity shadow: back calls navigateUp once, the image permission is requested,
 * and a picked image replaces the pick button with the caller's content. The picker's answer is
 * delivered by hand through receiveResult, carrying a content Uri built by the test.
 */
package renrevik.image.basic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralraro.barrage.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageSinglePickerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun pickedImageReachesContentAndBackNavigatesUp() {
        var navigateUps = 0
        rule.runOnUiThread {
            rule.activity.setContent {
                ImageSinglePickerScreen(defaultRequestPermissions = true, navigateUp = { navigateUps++ }) {
                    Text("picked $it")
                }
            }
        }
        rule.onNodeWithContentDescription("back").performClick()
        assertEquals(1, navigateUps)
        val activity = shadowOf(rule.activity)
        // With defaultRequestPermissions = true, the only permission the screen must request is
        // READ_MEDIA_IMAGES.
        assertEquals(
            listOf(Manifest.permission.READ_MEDIA_IMAGES),
            activity.lastRequestedPermission.requestedPermissions.toList(),
        )

        rule.onNodeWithText("从相册选择").performClick()
        // The system picker answers with the picked image's Uri.
        val picker = activity.nextStartedActivityForResult.intent
        val uri = Uri.parse("content://media/picker/0/images/7")
        // The intent the button launched is answered with RESULT_OK and the Uri as data, which is
        // how the result reaches the screen.
        rule.runOnUiThread { activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri)) }
        rule.onNodeWithText("picked $uri").assertExists()
        // Once an image is picked, the content lambda takes the place of the pick button.
        rule.onNodeWithText("从相册选择").assertDoesNotExist()
    }
}
