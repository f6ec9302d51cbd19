// Device stand-in (Robolectric shadows, registered for every run): the media session service that
// Robolectric leaves unconnected. An active session is listed by MediaSessionManager (whose listeners are
// told of each change), its playback state and metadata reach the controllers that follow it, release
// destroys it, and a controller's transport controls reach the session's callback on its handler.
// MediaPlayerApp is a media app on the device for the tests and the start to use.
package device

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers

@Implements(MediaSession::class)
class ShadowDeviceMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession
    private var callback: MediaSession.Callback? = null
    private var handler: Handler? = null

    private val controller: MediaController get() = session.controller
    private val callbacks get() = shadowOf(controller).callbacks.toList()

    @Implementation
    override fun __constructor__(context: Context, tag: String) {
        super.__constructor__(context, tag)
        sessions.add(session)
    }

    @Implementation
    fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        this.callback = callback
        // A null handler falls back to the main looper when this thread has none. On a device,
        // MediaSession.setCallback makes a Handler on the calling thread's looper and throws if
        // that thread has no looper.
        this.handler = handler ?: Handler(Looper.myLooper() ?: Looper.getMainLooper())
    }

    @Implementation
    fun setActive(active: Boolean) {
        if (active == (controller in listed())) return
        if (active) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager::class.java)).addController(controller)
        } else {
            listed().remove(controller)
            ReflectionHelpers.getStaticField<Set<MediaSessionManager.OnActiveSessionsChangedListener>>(
                ShadowMediaSessionManager::class.java, "listeners").toList().forEach { it.onActiveSessionsChanged(listed().toList()) }
        }
    }

    @Implementation
    fun setPlaybackState(state: PlaybackState?) {
        shadowOf(controller).setPlaybackState(state)
        // Controller callbacks run here, on the calling thread, before this returns. On a device,
        // each callback is posted to the handler it was registered with.
        callbacks.forEach { it.onPlaybackStateChanged(state) }
    }

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        shadowOf(controller).setMetadata(metadata)
        callbacks.forEach { it.onMetadataChanged(metadata) }
    }

    @Implementation
    fun release() {
        setActive(false)
        callbacks.forEach { it.onSessionDestroyed() }
    }

    fun send(command: (MediaSession.Callback) -> Unit) {
        val callback = callback ?: return
        handler!!.post { command(callback) }
    }

    companion object {
        private val sessions = ArrayList<MediaSession>()

        private fun listed() =
            ReflectionHelpers.getStaticField<MutableList<MediaController>>(ShadowMediaSessionManager::class.java, "controllers")

        /** The session that controller follows. */
        @JvmStatic
        fun of(controller: MediaController): ShadowDeviceMediaSession? =
            sessions.firstOrNull { it.sessionToken == controller.sessionToken }?.let { Shadow.extract(it) }

        /** A session of packageName's media app, with its callback on the main thread. */
        @JvmStatic
        fun create(packageName: String, callback: MediaSession.Callback): MediaSession =
            MediaSession(RuntimeEnvironment.getApplication().createPackageContext(packageName, 0), packageName)
                .also { it.setCallback(callback, Handler(Looper.getMainLooper())) }

        @JvmStatic
        @Resetter
        fun resetSessions() {
            ShadowMediaSession.reset()
            sessions.clear()
        }
    }
}

@Implements(MediaController.TransportControls::class)
class ShadowDeviceTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    private fun send(command: (MediaSession.Callback) -> Unit) {
        ShadowDeviceMediaSession.of(ReflectionHelpers.getField(controls, "this$0"))?.send(command)
    }

    @Implementation
    fun play() { send { it.onPlay() } }

    @Implementation
    fun pause() { send { it.onPause() } }

    @Implementation
    fun skipToNext() { send { it.onSkipToNext() } }

    @Implementation
    fun skipToPrevious() { send { it.onSkipToPrevious() } }

    @Implementation
    fun seekTo(pos: Long) { send { it.onSeekTo(pos) } }

    @Implementation
    fun sendCustomAction(action: String, args: Bundle?) { send { it.onCustomAction(action, args) } }
}

/** A media player app on the device: its session follows the commands it gets, as a player does. */
class MediaPlayerApp(private val packageName: String, var state: Int) : MediaSession.Callback() {
    var track = 1
    var position = 0L
    val received = mutableListOf<String>()
    val session = ShadowDeviceMediaSession.create(packageName, this)

    init {
        publish()
        session.isActive = true
    }

    /** Track "<package> <n>", state with play, pause and next, and a "shuffle" custom action. */
    fun publish() {
        session.setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, "$packageName $track")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
            .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
            .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000)
            .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
            .build())
        session.setPlaybackState(PlaybackState.Builder()
            .setState(state, position, 1f)
            .setActions(PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_SKIP_TO_NEXT)
            .addCustomAction("shuffle", "Shuffle", android.R.drawable.ic_menu_rotate)
            .build())
    }

    override fun onPlay() { state = PlaybackState.STATE_PLAYING; publish() }
    override fun onPause() { state = PlaybackState.STATE_PAUSED; publish() }
    override fun onSkipToNext() { track++; publish() }
    override fun onSkipToPrevious() { track--; publish() }
    override fun onSeekTo(pos: Long) { position = pos; publish() }
    override fun onCustomAction(action: String, extras: Bundle?) { received += action }
}
