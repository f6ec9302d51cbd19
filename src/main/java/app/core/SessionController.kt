/*
 * Follows one media session and exposes it over event channels. start adds an active-sessions
 * listener and a one-second timer, then connect picks a controller, pushes its current metadata
 * and playback state, and attaches SessionCallback so that later changes flow out the same way.
 * stop undoes all of this. The transport methods act on whichever controller is current. Art
 * bitmaps and action flags are turned into TrackMetadata and PlaybackStateSnapshot values before
 * sending.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Build

import app.signal.ChannelBinder

import com.example.car_launcher.MainActivity

import java.io.ByteArrayOutputStream
import java.util.Timer

class SessionController(
    val activity: MainActivity,
    val sessionId: Int,
    val events: ChannelBinder,
) {
  private val sessionManager = activity.getSystemService(MediaSessionManager::class.java)!!
  private val sessionsListener = ActiveSessionsListener(this)
  private val callback = SessionCallback(owner = this)

  /**
   * Current session, or null when none matched; it is replaced on every connect and cleared by
   * stop.
   */
  var controller: MediaController? = null
  /**
   * Resources of the followed app's package, loaded with the controller and cleared with it.
   */
  @JvmField var resources: Resources? = null

  /** Package whose session is followed; when null, an active session is preferred. */
  var packageName: String? = null
  /**
   * Lets start tear down an earlier run before it begins a new one.
   */
  var started = false

  var timer: Timer? = null

  val context: Context
    get() = activity

  fun connect(
    packageName: String?,
    activeSessions: List<MediaController>?,
  ) {
    // The callback is detached first so that the old session can no longer send events once it is
    // replaced.
    if (this.controller != null) {
      this.controller?.unregisterCallback(this.callback)
      this.controller = null
      resources = null
    }
    // Callers may pass a session list they already hold; null makes the manager query the active
    // sessions here.
    val sessions = activeSessions ?: sessionManager.getActiveSessions(null)
    if (packageName != null) {
      controller = sessions.filter { it.packageName == packageName }.firstOrNull()
    } else {
      // Without a package, the first session whose state counts as active wins, and otherwise the
      // first session of all. For example, a paused player listed before a playing one loses to
      // the playing one.
      controller =
              sessions.filter {
                        val state = it.playbackState
                        state != null &&
                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) state.isActive
                                else
                                    state.state in
                                        arrayOf(
                                                PlaybackState.STATE_PLAYING,
                                                PlaybackState.STATE_FAST_FORWARDING,
                                                PlaybackState.STATE_REWINDING,
                                                PlaybackState.STATE_SKIPPING_TO_PREVIOUS,
                                                PlaybackState.STATE_SKIPPING_TO_NEXT,
                                                PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM,
                                                PlaybackState.STATE_BUFFERING,
                                                PlaybackState.STATE_CONNECTING))
                      }
                      .firstOrNull()
                      ?: sessions.firstOrNull()
    }

    if (controller == null) {
      // An event holding only the session id tells listeners that there is nothing to follow.
      events.sessionEvents.sink?.send(mapOf("sessionId" to sessionId))
    } else {
      // getResourcesForApplication throws if the package name is unknown.
      resources = activity.packageManager.getResourcesForApplication(controller!!.packageName)
    }

    // Current values are pushed right away because the callback reports only later changes.
    controller?.metadata?.let { data ->
      events.metadataEvents.send(
        createMetadata(
          value = data,
          sessionId = sessionId,
          packageName = controller!!.packageName,
        )
      )
    }
    controller?.playbackState?.let { data ->
      events.playbackEvents.send(
        createPlaybackState(
          value = data,
          sessionId = sessionId,
          packageName = controller!!.packageName,
        )
      )
    }

    controller?.registerCallback(callback)
  }

  fun start(packageName: String?) {
    // Restarting clears the previous controller, listener and timer, so calling start twice leaves
    // only one of each.
    if (started) stop()
    this.packageName = packageName
    sessionManager.addOnActiveSessionsChangedListener(sessionsListener, null)
    connect(packageName = this.packageName, activeSessions = null)

    // The timer task first runs after one second and then every second until stop cancels it.
    if (timer == null) {
      timer =
              Timer().apply { schedule(MainHandlerTask(this@SessionController), 1000L, 1000L) }
    }

    started = true
  }

  fun stop() {
    controller?.unregisterCallback(callback)
    controller = null
    resources = null
    this.packageName = null
    sessionManager.removeOnActiveSessionsChangedListener(sessionsListener)

    timer?.cancel()
    timer = null

    started = false
  }

  fun play() {
    // Each transport command does nothing while no controller is connected.
    controller?.transportControls?.play()
  }

  fun pause() {
    controller?.transportControls?.pause()
  }

  fun skipPrevious() {
    controller?.transportControls?.skipToPrevious()
  }

  fun skipNext() {
    controller?.transportControls?.skipToNext()
  }

  fun seekTo(position: Long) {
    controller?.transportControls?.seekTo(position)
  }

  fun sendCustomAction(action: String) {
    controller?.transportControls?.sendCustomAction(action, null)
  }

  fun createMetadata(
      value: MediaMetadata,
      sessionId: Int,
      packageName: String,
  ): TrackMetadata {
    // Album art takes priority, and the generic art bitmap is used only when album art is missing.
    val image = value.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
    val icon = image ?: value.getBitmap(MediaMetadata.METADATA_KEY_ART)

    // The flag argument is true when either art URI or a bitmap exists. The elvis binds before !=,
    // so the first non-null URI is tested, then icon. A missing duration reads as 0.
    return TrackMetadata(
        packageName,
        sessionId,
        value.getString(MediaMetadata.METADATA_KEY_ARTIST),
        value.getString(MediaMetadata.METADATA_KEY_ALBUM),
        value.getString(MediaMetadata.METADATA_KEY_TITLE),
            icon
                ?.let { source ->
                  ByteArrayOutputStream().apply {
                    // Lossless WEBP exists from API 30, so older devices use the deprecated WEBP
                    // format at quality 100.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                      source.compress(
                          Bitmap.CompressFormat.WEBP_LOSSLESS,
                          100,
                          /* stream= */ this
                      )
                    } else {
                      @Suppress("DEPRECATION")
                      source.compress(Bitmap.CompressFormat.WEBP, 100, /* stream= */ this)
                    }
                  }
                }
                ?.toByteArray(),
            value.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
                ?: value.getString(MediaMetadata.METADATA_KEY_ART_URI) != null ||
                icon != null,
        value.getLong(MediaMetadata.METADATA_KEY_DURATION))
  }

  fun createPlaybackState(
      value: PlaybackState,
      sessionId: Int,
      packageName: String,
  ): PlaybackStateSnapshot {
    // Each flag is true when the state lacks the matching action bit. Play/pause counts as locked
    // only when none of PLAY_PAUSE, PLAY or PAUSE is set, so actions holding just ACTION_PLAY
    // leave it unlocked.
    val playbackControlsLock =
        PlaybackControlsLock(
            cannotSkipPrevious = (value.actions and PlaybackState.ACTION_SKIP_TO_PREVIOUS) == 0L,
            cannotPlayPause =
                (value.actions and PlaybackState.ACTION_PLAY_PAUSE) == 0L &&
                    (value.actions and PlaybackState.ACTION_PLAY) == 0L &&
                    (value.actions and PlaybackState.ACTION_PAUSE) == 0L,
            cannotSkipNext = (value.actions and PlaybackState.ACTION_SKIP_TO_NEXT) == 0L,
            cannotSeek = (value.actions and PlaybackState.ACTION_SEEK_TO) == 0L)

    // Below API 31, where isActive is missing, activity is judged by the same state list that
    // connect and SessionCallback use.
    return PlaybackStateSnapshot(
        this,
        packageName,
        sessionId,
        value.state,
        value.position,
        value.playbackSpeed,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) value.isActive
            else
                value.state in
                    arrayOf(
                        PlaybackState.STATE_PLAYING,
                        PlaybackState.STATE_FAST_FORWARDING,
                        PlaybackState.STATE_REWINDING,
                        PlaybackState.STATE_SKIPPING_TO_PREVIOUS,
                        PlaybackState.STATE_SKIPPING_TO_NEXT,
                        PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM,
                        PlaybackState.STATE_BUFFERING,
                        PlaybackState.STATE_CONNECTING),
        value.customActions,
        playbackControlsLock)
  }
}
