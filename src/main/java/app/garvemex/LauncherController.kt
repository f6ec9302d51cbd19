/*
 * Tracks which package is shown on each display and launches packages onto displays. A
 * TaskListener registered with the activity manager feeds task-stack events into
 * updateDisplayPackage, which records the package for the display, refreshes the display's view
 * and notifies listeners through notifyPackageChanged. launchOnDisplay refocuses an existing root
 * task if it is already on the target display. Otherwise it sends a launcher intent through a
 * PendingIntent, with options that set the display and fullscreen mode. For displays other than 0
 * it leaves the package in pendingPackages, so the listener can focus the task when it reaches the
 * front. The listening flag gates both registration and incoming updates.
 */
package app.garvemex

import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.ActivityTaskManager
import android.app.ActivityTaskManager.RootTaskInfo
import android.app.PendingIntent
import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import com.example.car_launcher.MainActivity
import app.intents.LaunchIntents
import app.launcher.StartAppAction
import app.view.DisplayRegistry
import app.view.RefreshableAppView

class LauncherController(activity: MainActivity) : DisplayRegistry(activity) {
    /**
     * One listener instance is kept for the controller's lifetime so register and unregister
     * always pass the same object.
     */
    private val taskListener = TaskListener(this)
    internal val activityManager = ActivityManager.getService()
    internal val activityTaskManager = ActivityTaskManager.getService()
    private val launcherApps = activity.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
    /**
     * Display id to package name as last reported by task events; because updateDisplayPackage
     * clears a package's existing entry before inserting it, a package appears under at most one
     * display.
     */
    private val displayPackages = HashMap<Int, String>()
    /**
     * Display id to package launched there but not yet seen at the front; written by
     * launchOnDisplay and removed by TaskListener when a task on that display moves to front.
     */
    internal val pendingPackages = HashMap<Int, String>()
    private var listening = false

    /**
     * Relies on garbage collection to unregister; unregister is the deterministic path.
     */
    protected fun finalize() {
        activityManager.unregisterTaskStackListener(taskListener)
    }

    override fun register() {
        // Keeps register idempotent so the listener is never added twice.
        if (listening) return
        activityManager.registerTaskStackListener(taskListener)
        listening = true
    }

    override fun launchApp(packageName: String) {
        try {
            val view = getViewForDisplay(0)
            view?.viewId
            // Any failure, including the check failures in launchOnDisplay, is rethrown as a
            // RuntimeException naming display 0 and the package.
            launchOnDisplay(0, packageName)
        } catch (err: Exception) {
            throw RuntimeException("startAppOnDisplay 0 $packageName: $err")
        }
    }

    override fun unregister() {
        // Keeps unregister idempotent; after this, updateDisplayPackage ignores late events.
        if (!listening) return
        activityManager.unregisterTaskStackListener(taskListener)
        listening = false
    }

    override fun launchAppInView(
        viewId: Int,
        name: String,
        factor: Double,
    ) {
        // An unknown viewId is a no-op.
        val view = getView(viewId) ?: return
        view.attachPackage(name, StartAppAction(view, factor, this, 2))
    }

    override fun removeDisplay(viewId: Int) {
        val view = getView(viewId) ?: return
        // Forgets the package recorded for this view's display so a later event there is not
        // compared against a stale entry.
        displayPackages -= view.displayId
        super.removeDisplay(viewId)
    }

    override fun isAppVisible(name: String): Boolean {
        // True only when a root task for the package exists, is visible, and lies on a display
        // that has a registered view.
        val root = findRootTaskByPackage(name) ?: return false
        if (!root.visible) return false
        val view = getViewForDisplay(root.displayId) ?: return false
        return true
    }

    internal fun updateDisplayPackage(taskId: Int, name: ComponentName, displayId: Int) {
        // Updates arriving after unregister are ignored.
        if (!listening) return

        val view = getViewForDisplay(displayId)
        if (view == null) return

        // Skips the refresh and notification when the display already shows this package, e.g.
        // repeated description changes for the same app on display 2 notify only once.
        if (displayPackages[displayId] == name.packageName) return

        // If the package was recorded on another display, that entry is dropped first: moving an
        // app from display 1 to 2 leaves only the entry for 2.
        clearDisplayForPackage(name.packageName)

        displayPackages[displayId] = name.packageName

        if (view is RefreshableAppView) {
            view.refresh()
        }
        view.currentPackageName = name.packageName
        notifyPackageChanged(view.viewId, name.packageName, true)
    }

    fun clearDisplay(displayId: Int) {
        displayPackages -= displayId
    }

    private fun clearDisplayForPackage(packageName: String) {
        // The key found here is a display id; find returns the first entry holding the package.
        val view = displayPackages.entries
            .find { it.value == packageName }?.key

        if (view != null) {
            displayPackages -= view
        }
    }

    private fun findRootTaskByPackage(name: String): RootTaskInfo? {
        return activityManager.allRootTaskInfos.find { root ->
            val component = root.topActivity ?: root.baseActivity ?: root.origActivity
            ?: root.realActivity
            component?.packageName == name
        }
    }

    internal fun findRootTaskById(taskId: Int): RootTaskInfo? {
        return activityManager.allRootTaskInfos.firstOrNull { root ->
            if (root.taskId == taskId) return@firstOrNull true
            // Matches either the root itself or any of its child tasks, so a child task id
            // resolves to its root.
            root.childTaskIds.any { it == taskId }
        }
    }

    fun launchOnDisplay(displayId: Int, packageName: String) {
        // check throws IllegalStateException; -1 and blank or whitespace-only package names are
        // rejected before anything is launched.
        check(displayId != -1) {
            "start app on invalid display"
        }
        check(packageName.trim().isNotEmpty()) {
            "packageName is empty"
        }

        if (displayId == 0) {
            clearDisplayForPackage(packageName)
        }

        val root = findRootTaskByPackage(packageName)
        // Already on the target display: no intent is sent, the task is focused only if hidden,
        // and the display's view is refreshed if it supports it.
        if (root != null && root.displayId == displayId) {
            if (!root.visible) {
                activityTaskManager.setFocusedRootTask(root.taskId)
            }
            val primaryView = getViewForDisplay(displayId) ?: return
            (primaryView as? RefreshableAppView)?.let { view ->
                view.refresh()
            }
            return
        }

        // Display 0 never gets a pending entry, so TaskListener never forces focus there.
        if (displayId != 0) {
            pendingPackages[displayId] = packageName
        }

        val user = activity.user
        val candidates = launcherApps.getActivityList(packageName, user)
        // A package with no launcher activity for this user is skipped without error.
        if (candidates.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(candidates[0].componentName)
        LaunchIntents.prepare(intent)
        val launchOptions = ActivityOptions.makeBasic().apply {
            setLaunchDisplayId(displayId)
            setLaunchWindowingMode(WINDOWING_MODE_FULLSCREEN)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras; intents for different components do not match.
        val pendingIntent = PendingIntent.getActivity(
            activity, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        try {
            // The options bundle passed here carries the display id and windowing mode;
            // cancellation is rethrown unchecked.
            pendingIntent.send(null, 0, null, null, null, null, launchOptions.toBundle())
        } catch (e: PendingIntent.CanceledException) {
            throw RuntimeException(e)
        }
    }
}
