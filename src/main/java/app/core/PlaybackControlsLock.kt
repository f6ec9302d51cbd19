package app.core

/**
 * Which transport controls the followed session does not offer; a control is locked when its
 * flag is true.
 */
class PlaybackControlsLock(
    cannotSkipPrevious: Boolean,
    cannotPlayPause: Boolean,
    cannotSkipNext: Boolean,
    cannotSeek: Boolean,
) {
  /**
   * The fields keep the constructor order: previous, play/pause, next, seek. JvmField exposes them
   * to Java as plain fields.
   */
  @JvmField val prevLocked = cannotSkipPrevious
  @JvmField val playPauseLocked = cannotPlayPause
  @JvmField val nextLocked = cannotSkipNext
  @JvmField val seekLocked = cannotSeek
}
