package bars

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The window's system bars: hide() hides them, and applyBehavior() lets a swipe show them for a
 * while.
 */
class SystemBarsController(window: Window, view: View) {
    private val controller = WindowInsetsControllerCompat(window, view)

    /**
     * Status and navigation bars are hidden together. The swipe behaviour is set separately by
     * applyBehavior().
     */
    fun hide() = controller.hide(WindowInsetsCompat.Type.systemBars())

    fun applyBehavior() {
        // Bars shown by a swipe are transient and hide again by themselves.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
