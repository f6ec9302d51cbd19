/*
 * Relays media session changes to the owning SessionController. Metadata and playback updates are
 * rebuilt through the owner and sent on its event channels, and an inactive or destroyed session
 * makes the owner reconnect.
 */
package app.core

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.Build

internal class SessionCallback(
  private val owner: SessionController,
) : MediaController.Callback() {
  override fun onMetadataChanged(metadata: MediaMetadata?) {
    super.onMetadataChanged(metadata)
    // Rereads the controller's current metadata instead of using the argument, so nothing is sent
    // once the owner has dropped its controller.
    val controller = owner.controller ?: return
    val data = controller.metadata ?: return
    owner.events.metadataEvents.send(
      owner.createMetadata(
        value = data,
        sessionId = owner.sessionId,
        packageName = controller.packageName,
      )
    )
  }

  override fun onPlaybackStateChanged(state: PlaybackState?) {
    super.onPlaybackStateChanged(state)

    val controller = owner.controller
    val data = controller?.playbackState
    if (controller != null && data != null) {
      owner.events.playbackEvents.send(
        owner.createPlaybackState(
          value = data,
          sessionId = owner.sessionId,
          packageName = controller.packageName,
        )
      )
    }
    // The snapshot above is sent whatever the state, and only a non-null incoming state can lead
    // to a reconnect.
    if (state == null) return

    val isActive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      state.isActive
    } else {
      state.state in arrayOf(
        PlaybackState.STATE_PLAYING,
        PlaybackState.STATE_FAST_FORWARDING,
        PlaybackState.STATE_REWINDING,
        PlaybackState.STATE_SKIPPING_TO_PREVIOUS,
        PlaybackState.STATE_SKIPPING_TO_NEXT,
        PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM,
        PlaybackState.STATE_BUFFERING,
        PlaybackState.STATE_CONNECTING
      )
    }
    if (!isActive) {
      // Passing no session list makes the owner query the active sessions again, and with a null
      // package it may switch to another playing app.
      owner.connect(owner.packageName, null)
    }
  }

  override fun onSessionDestroyed() {
    super.onSessionDestroyed()
    owner.connect(owner.packageName, null)
  }
}
