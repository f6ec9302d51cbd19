package lifecycle

import android.view.Window

/**
 * The window hook MainActivity drives from its own lifecycle, one implementation per SDK family.
 * Each call passes the activity's window.
 */
interface WindowCallback {
    fun onCreate(window: Window)
    fun onStart(window: Window)
    fun onResume(window: Window)
    fun onPause(window: Window)
    fun onStop(window: Window)
    fun onDestroy(window: Window)
    /**
     * The new focus state is not passed, only the window.
     */
    fun onFocusChanged(window: Window)
}
