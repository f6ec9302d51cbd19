package app.signal

import app.core.Messenger
import app.launcher.BinaryMessenger

import io.flutter.plugin.common.EventChannel

/**
 * Media session events: each relay is the stream handler of its own event channel.
 */
class ChannelBinder(messenger: BinaryMessenger) {
  val sessionEvents = Messenger()
  val metadataEvents = Messenger()
  val playbackEvents = Messenger()

  /**
   * Channel names must match the Dart side exactly, or the events never reach a listener.
   */
  init {
    EventChannel(messenger, "com.example.car_launcher/MediaSession").setStreamHandler(sessionEvents)
    EventChannel(messenger, "com.example.car_launcher/MediaMetadata").setStreamHandler(metadataEvents)
    EventChannel(messenger, "com.example.car_launcher/MediaPlayback").setStreamHandler(playbackEvents)
  }
}
