/*
 * Draws one tappable 64dp rounded thumbnail in a lazy list and reports a tap as a background
 * choice. The thumbnail is loaded through the supplied Coil ImageLoader from the string at the
 * given index. Because the class is the item composable itself, the list passes each index
 * straight to invoke.
 */
package renrevik.idol.barrage

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import renrevik.idol.barrage.state.BackgroundStatus

class ImageItemContent(
    private val items: List<String>,
    private val context: Context,
    private val onBackgroundPick: (BackgroundStatus) -> Unit,
    private val imageLoader: ImageLoader,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, because an out-of-range index throws from the list
        // lookup.
        val item = items[index]

        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(item)
                .build(),
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // A tap wraps the same string that was loaded for the thumbnail in
                    // BackgroundStatus.Video and hands it to the caller.
                    onBackgroundPick(
                        BackgroundStatus.Video(item)
                    )
                },
            contentScale = ContentScale.Crop,
        )
    }
}
