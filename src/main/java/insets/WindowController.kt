package insets

/**
 * Hides the system bars and lets a swipe show them for a while. ModernWindowController does it
 * through the window's insets controller (SDK 30 and up), LegacyWindowController through system UI
 * visibility flags.
 */
abstract class WindowController {
    /**
     * Only hides the bars. The swipe behaviour comes from setTransientBehavior.
     */
    abstract fun hideSystemBars()
    abstract fun setTransientBehavior()
}
