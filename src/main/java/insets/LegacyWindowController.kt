package insets

import android.view.View
import android.view.Window

/**
 * Works through view's system UI visibility: 6 hides the navigation and status bars, and sticky
 * immersive (4096) replaces plain immersive (2048) so a swipe shows them only for a while.
 */
class LegacyWindowController(window: Window, private val view: View) : WindowController() {
    override fun hideSystemBars() {
        // OR keeps every visibility flag that is already set.
        view.systemUiVisibility = view.systemUiVisibility or 6
    }

    override fun setTransientBehavior() {
        // Kotlin infix calls group left to right: 2048 is cleared first, then 4096 is set.
        view.systemUiVisibility = view.systemUiVisibility and 2048.inv() or 4096
    }
}
