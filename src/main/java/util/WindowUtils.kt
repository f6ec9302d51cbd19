package util

import android.view.Window
import androidx.core.view.WindowCompat

/**
 * With decor fitting off, the content draws under the bars and has to handle insets itself.
 */
object WindowUtils {
    /**
     * Lets the window's content draw behind the system bars.
     */
    @JvmStatic
    fun configureWindow(window: Window) = WindowCompat.setDecorFitsSystemWindows(window, false)
}
