package com.example.car_launcher

import android.content.Intent
import android.media.AudioManager
import android.media.session.PlaybackState
import android.os.Looper
import android.view.KeyEvent
import device.DevicePackages
import device.MediaPlayerApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private lateinit var flutter: FlutterSide
    private lateinit var music: MediaPlayerApp
    private lateinit var radio: MediaPlayerApp

    @Before
    fun setUp() {
        DevicePackages.installApp("com.music", "Music", 1000L)
        DevicePackages.installApp("com.radio", "Radio", 1000L)
        flutter = FlutterSide.start()
        // Music starts playing and radio paused, so with no package named the controller follows
        // com.music.
        music = MediaPlayerApp("com.music", PlaybackState.STATE_PLAYING)
        radio = MediaPlayerApp("com.radio", PlaybackState.STATE_PAUSED)
    }

    /**
     * Runs the main looper's pending work, so posted callbacks and events are delivered before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The newest event on the channel; last() throws if none has been sent yet.
     */
    private fun last(channel: String) = flutter.events(channel).last() as Map<*, *>

    private fun playing() = last("MediaPlayback").let { listOf(it["packageName"], it["state"], it["isActive"]) }

    private fun mediaButtons() = shadowOf(flutter.activity.application).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_BUTTON }

    private fun audio() = shadowOf(flutter.activity.getSystemService(AudioManager::class.java))

    private fun showInView(packageName: String) {
        // Creates view 1 of type app; the play buttons only reach a package shown in a view, as
        // the last play test checks.
        val view = mapOf("id" to 1, "viewType" to "app", "width" to 400, "height" to 300, "direction" to 0, "scale" to 1.0)
        flutter.call("create", view, "com.example.car_launcher/DisplayViews")
        flutter.call("launchAppInView", mapOf("viewId" to 1, "packageName" to packageName, "scalingFactor" to 1.5))
    }

    /**
     * Every command goes to session 1, and extra pairs such as the seek position join the
     * arguments.
     */
    private fun command(command: Int, vararg more: Pair<String, Any>) =
        flutter.call("mediaSendCommand", mapOf("sessionId" to 1, "command" to command, *more))

    @Test
    fun mediaStart() {
        assertEquals(Reply(null), flutter.call("mediaStart", mapOf("sessionId" to 1)))
        val metadata = last("MediaMetadata")
        // Titles read as "<package> <track>", so the track changes in mediaSendCommand show up in
        // the title.
        assertEquals(listOf("com.music", 1, "com.music 1", "Artist", "Album", true, 200_000),
            listOf("packageName", "sessionId", "title", "artist", "album", "artworkExists", "duration").map { metadata[it] })
        assertTrue((metadata["artwork"] as List<*>).isNotEmpty())
        val playback = last("MediaPlayback")
        assertEquals(listOf("com.music", 1, PlaybackState.STATE_PLAYING, 0, 1.0, true),
            listOf("packageName", "sessionId", "state", "position", "speed", "isActive").map { playback[it] })
        assertEquals(mapOf("shuffle" to mapOf("name" to "Shuffle", "action" to "shuffle", "resource" to "ic_menu_rotate")), playback["actions"])
        assertEquals(mapOf("prevLocked" to true, "playPauseLocked" to false, "nextLocked" to false, "seekLocked" to true), playback["controlsLock"])
    }

    @Test
    fun mediaStop() {
        flutter.call("mediaStart", mapOf("sessionId" to 1))
        assertEquals(Reply(null), flutter.call("mediaStop", mapOf("sessionId" to 1)))
        // Counted after stop, so any event caused by the seek would raise the count.
        val before = flutter.events("MediaPlayback").size
        music.onSeekTo(5000)
        idle()
        assertEquals(before, flutter.events("MediaPlayback").size)
    }

    @Test
    fun mediaSendCommand() {
        // A named package is followed even when it is paused.
        flutter.call("mediaStart", mapOf("sessionId" to 1, "packageName" to "com.radio"))
        // Command codes as used here: 0 plays, 1 pauses, 2 goes to the next track, 3 to the
        // previous one, and 4 seeks to pos.
        assertEquals(Reply(null), command(0))
        assertEquals(listOf("com.radio", PlaybackState.STATE_PLAYING, true), playing())
        command(2)
        assertEquals("com.radio 2", last("MediaMetadata")["title"])
        command(3)
        assertEquals("com.radio 1", last("MediaMetadata")["title"])
        command(4, "pos" to 42_000)
        assertEquals(42_000, last("MediaPlayback")["position"])
        command(1)
        assertEquals(listOf("com.radio", PlaybackState.STATE_PAUSED, false), playing())
        // An unknown command answers error 4, and a seek without pos answers error 1.
        assertEquals("4", command(5).errorCode)
        assertEquals("1", command(4).errorCode)
    }

    @Test
    fun mediaSendCustomAction() {
        flutter.call("mediaStart", mapOf("sessionId" to 1))
        assertEquals(Reply(null), flutter.call("mediaSendCustomAction", mapOf("sessionId" to 1, "customAction" to "shuffle")))
        // Only the followed session gets the custom action.
        assertEquals(listOf("shuffle"), music.received)
        assertEquals(listOf<String>(), radio.received)
    }

    @Test
    fun playButton() {
        showInView("com.radio")
        assertEquals(Reply(null), flutter.call("playButton", mapOf("packageName" to "com.radio")))
        assertEquals(PlaybackState.STATE_PLAYING, radio.state)
        // A down and an up media button broadcast, both carrying the play key, are aimed at the
        // package.
        assertEquals(listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), mediaButtons().filter { it.`package` == "com.radio" }
            .map { it.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!!.also { k -> assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, k.keyCode) }.action })
    }

    @Test
    fun playButtonAlt() {
        showInView("com.radio")
        assertEquals(Reply(null), flutter.call("playButtonAlt", mapOf("packageName" to "com.radio")))
        assertEquals(PlaybackState.STATE_PLAYING, radio.state)
        // The alternative sends the same key pair through AudioManager instead of a broadcast.
        assertEquals(listOf(KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_UP to KeyEvent.KEYCODE_MEDIA_PLAY),
            audio().dispatchedMediaKeyEvents.map { it.action to it.keyCode })
    }

    @Test
    fun playButtonsDoNothingForAnAppShownInNoView() {
        // Only com.music is in a view, so requests for com.radio must change nothing.
        showInView("com.music")
        flutter.call("playButton", mapOf("packageName" to "com.radio"))
        flutter.call("playButtonAlt", mapOf("packageName" to "com.radio"))
        assertEquals(PlaybackState.STATE_PAUSED, radio.state)
        assertTrue(mediaButtons().isEmpty() && audio().dispatchedMediaKeyEvents.isEmpty())
    }

    @Test
    fun followsAnotherSessionWhenTheFollowedOneStopsOrGoes() {
        flutter.call("mediaStart", mapOf("sessionId" to 1))
        // Radio plays before music is paused, so there is an active session to move to.
        radio.onPlay()
        // The followed session pausing makes the controller look for an active one.
        command(1)
        assertEquals(listOf("com.radio", PlaybackState.STATE_PLAYING, true), playing())
        music.onPlay()
        // Releasing the followed session makes the controller switch to the one still playing.
        radio.session.release()
        idle()
        assertEquals(listOf("com.music", PlaybackState.STATE_PLAYING, true), playing())
        // Commands go to the session followed now.
        command(1)
        assertEquals(PlaybackState.STATE_PAUSED, music.state)
    }

    @Test
    fun withNoSessionTheSessionIdIsSentAndTheTimerRetries() {
        music.session.release()
        radio.session.release()
        flutter.call("mediaStart", mapOf("sessionId" to 9))
        // With no session to follow, only the requested id is sent on MediaSession.
        assertEquals(listOf(mapOf("sessionId" to 9)), flutter.events("MediaSession"))
        // Every second the timer reconnects while no session is followed.
        val deadline = System.currentTimeMillis() + 10_000
        while (flutter.events("MediaSession").size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            idle()
        }
        assertEquals(listOf(mapOf("sessionId" to 9), mapOf("sessionId" to 9)), flutter.events("MediaSession").take(2))
        flutter.call("mediaStop", mapOf("sessionId" to 9))
    }
}
