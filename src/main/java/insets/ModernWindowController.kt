package insets

import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

/**
 * Uses Window.insetsController, which exists from SDK 30. The !! throws if the window returns
 * null.
 */
class ModernWindowController(private val window: Window) : WindowController() {
    override fun hideSystemBars() {
        window.insetsController!!.hide(WindowInsets.Type.systemBars())
    }

    override fun setTransientBehavior() {
        window.insetsController!!.systemBarsBehavior =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
