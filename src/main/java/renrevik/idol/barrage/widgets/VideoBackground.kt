/*
 * Plays a muted, endlessly looping video as a background by building an ExoPlayer for the given
 * URI string and showing it in a PlayerView without controls. The player is remembered per URI
 * string, so a new string builds a fresh player. A DisposableEffect keyed on the lifecycle owner
 * and the player resumes playback on ON_START, pauses on ON_STOP, and releases the player when the
 * keys change or the composable leaves. AndroidView builds the PlayerView once, and its update
 * block attaches whichever player is current.
 */
package renrevik.idol.barrage.widgets

import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

@OptIn(UnstableApi::class)
@Composable
fun VideoBackground(
    modifier: Modifier = Modifier,
    videoUriString: String,
) {
    val context = LocalContext.current
    // Keyed on videoUriString, so a different string discards this instance and builds a new one;
    // the old instance is released by the DisposableEffect below, because exoPlayer is one of its
    // keys.
    val exoPlayer = remember(videoUriString) {
        Log.d("VideoBackground", "Creating new ExoPlayer for URI: $videoUriString")
        ExoPlayer.Builder(context).build().apply {
            // A blank string still yields a player, just one with no media item, so the view stays
            // empty instead of failing.
            if (videoUriString.isNotBlank()) {
                // Exceptions thrown while building or setting the media item are only logged; the
                // player is returned either way, possibly without media.
                try {
                    setMediaItem(MediaItem.fromUri(Uri.parse(videoUriString)))
                    prepare()
                    playWhenReady =
                        true          // Start playing as soon as it's ready
                    repeatMode =
                        Player.REPEAT_MODE_ONE // Loop the video indefinitely
                    volume = 0f                 // Mute the video
                } catch (e: Exception) {
                    Log.e(
                        "VideoBackground",
                        "Error setting up ExoPlayer with URI: $videoUriString",
                        e
                    )
                }
            } else {
                Log.w("VideoBackground", "Provided videoUriString is empty or blank.")
            }
        }
    }

    // Lifecycle handling to control playback based on the host activity/fragment's lifecycle
    val currentOnLifecycleOwner = LocalLifecycleOwner.current
    // When the owner or the player changes, the previous effect's onDispose runs first, removing
    // its observer and releasing the old player before the new one is observed.
    DisposableEffect(currentOnLifecycleOwner, exoPlayer) {
        Log.d(
            "VideoBackground",
            "DisposableEffect applying to ExoPlayer instance: $exoPlayer for $videoUriString"
        )

        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // In idle or ended state, playWhenReady is set again before play() so the
                    // player resumes once it becomes ready.
                    if (exoPlayer.playbackState == Player.STATE_IDLE || exoPlayer.playbackState == Player.STATE_ENDED) {
                        // If the player was fully reset or ended and it's set to play when ready,
                        // ensure it starts again.
                        exoPlayer.playWhenReady = true
                        exoPlayer.play()
                        Log.d(
                            "VideoBackground",
                            "ExoPlayer.play() called on ON_START for $videoUriString"
                        )
                    } else if (exoPlayer.playbackState == Player.STATE_READY && !exoPlayer.isPlaying) {
                        // Covers a player that was paused by ON_STOP and is now ready again.
                        exoPlayer.play()
                        Log.d(
                            "VideoBackground",
                            "ExoPlayer.play() called on ON_START (was ready but not playing) for $videoUriString"
                        )
                    } else {
                        Log.d(
                            "VideoBackground",
                            "ExoPlayer already playing or buffering on ON_START for $videoUriString. State: ${exoPlayer.playbackState}"
                        )
                    }
                }

                // Only start and stop matter here; every other lifecycle event falls through to
                // the empty branch.
                Lifecycle.Event.ON_STOP -> {
                    // Pause when the host Activity/Fragment goes to the background
                    exoPlayer.pause()
                    Log.d(
                        "VideoBackground",
                        "ExoPlayer.pause() called on ON_STOP for $videoUriString"
                    )
                }

                else -> {
                }
            }
        }
        // A newly added observer receives the events up to the owner's current state, so if the
        // host is already started, ON_START runs right away.
        currentOnLifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            Log.d(
                "VideoBackground",
                "Disposing ExoPlayer instance: $exoPlayer for $videoUriString"
            )
            // The observer is removed before release so that no later lifecycle event calls into a
            // released player.
            currentOnLifecycleOwner.lifecycle.removeObserver(observer)
            exoPlayer.release() // Release ExoPlayer resources when this Composable is removed
        }
    }

    // The factory runs once for this view, while update runs again on recomposition, so a new
    // exoPlayer is swapped into the same PlayerView.
    AndroidView(
        factory = { ctx ->
            Log.d("VideoBackground", "AndroidView factory: Creating PlayerView")
            PlayerView(ctx).apply {
                useController = false // Hide all playback controls
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM // Zoom to fill bounds, might crop
            }
        },
        modifier = modifier,
        update = { playerView ->
            Log.d(
                "VideoBackground",
                "AndroidView update: Setting player on PlayerView to $exoPlayer for $videoUriString"
            )
            // The player instance is set here. When videoUriString changes, exoPlayer recreates.
            playerView.player = exoPlayer
        }
    )
}
