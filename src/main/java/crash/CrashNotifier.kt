package crash

import com.example.car_launcher.MainActivity

/**
 * Reports on the main thread that the app in processName crashed on displayId, as a display status
 * event for the view that shows that display. A display with no view is not reported.
 */
class CrashNotifier(
    private val activity: MainActivity,
    private val processName: String,
    private val displayId: Int,
) : Runnable {
    override fun run() {
        val vdViews = activity.vdViews
        // When no view shows this display, nothing is reported.
        val view = vdViews.displayManager.appViewsByDisplayId[displayId] ?: return
        // The report is sent against the view's id, not the display id.
        vdViews.messenger.sendStatus(view.viewId, processName, false, true)
    }
}
