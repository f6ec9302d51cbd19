/*
 * Tracks which app package occupies each display that DisplayRegistry knows about, and launches
 * apps onto specific displays. A TaskStackWatcher attached by register() reports task events that
 * end in updateDisplayPackage. That method keeps displayPackages at one display per package and
 * refreshes the display's view. startAppOnDisplay either focuses a root task already on the target
 * display or sends a launcher intent through a PendingIntent whose ActivityOptions set the display
 * and fullscreen mode. Secondary-display launches are recorded in pendingPackages so the watcher
 * can focus the new task. Root tasks are queried fresh from ActivityManager on each lookup.
 */
package app.garvemex.control

import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.ActivityTaskManager
import android.app.PendingIntent
import android.app.PendingIntent.CanceledException
import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.view.Display
import android.view.Display.DEFAULT_DISPLAY
import app.launcher.StartAppAction
import com.example.car_launcher.MainActivity
import app.intents.LaunchIntents
import app.view.DisplayRegistry
import app.view.RefreshableAppView

/**
 * LauncherDisplayManager: 在[DisplayRegistry]（display/view 登记表）之上叠加 task-stack 监听 +
 * per-display 包名映射 + "应用是否可见"判定。
 */
internal class LauncherDisplayManager(activity: MainActivity) : DisplayRegistry(activity) {
    /**
     * Flipped only by register and unregister. While it is false, updateDisplayPackage ignores
     * task events.
     */
    private var registered = false
    private val taskListener = TaskStackWatcher(this)
    val activityManager = ActivityManager.getService()
    val activityTaskManager = ActivityTaskManager.getService()
    private val launcherApps = activity.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
    /**
     * Holds the package last seen on each display. removePackageMapping runs before each put,
     * which keeps at most one entry per package.
     */
    private val displayPackages = HashMap<Int /* displayId */, String /* packageName */>()
    /**
     * Filled only for launches on non-default displays. focusTaskForPackage removes the entry for
     * a display on its next event there.
     */
    val pendingPackages = HashMap<Int /* displayId */, String /* packageName */>()

    companion object {
        // Matches a task either as a root task itself or as one of its child tasks, and returns
        // the enclosing root task. Returns null when no root task lists the id.
        fun findRootTaskInfo(owner: LauncherDisplayManager, taskId: Int): ActivityTaskManager.RootTaskInfo? {
            val rootTasks = owner.activityManager.allRootTaskInfos
            for (rootTask in rootTasks) {
                if (rootTask.taskId == taskId) return rootTask
                for (childTaskId in rootTask.childTaskIds) {
                    if (childTaskId == taskId) return rootTask
                }
            }
            return null
        }

        fun updateDisplayPackage(owner: LauncherDisplayManager, taskId: Int, componentName: ComponentName, displayId: Int) {
            if (!owner.registered) return

            val desktopView = owner.getViewForDisplay(displayId)
            if (desktopView == null) return

            val displays = owner.displayPackages
            // Only a package change on the display does any work, so repeated events for the same
            // package are ignored. Example: pkg B is mapped to display 0 and now appears on
            // display 2, which showed A. The entry 0→B is removed, then 2→B replaces 2→A.
            if (displays.get(displayId) != componentName.packageName) {
                // Remove previous association
                owner.removePackageMapping(componentName.packageName)

                displays.put(displayId, componentName.packageName)

                if (desktopView is RefreshableAppView) {
                    desktopView.refresh()
                }

                desktopView.currentPackageName = componentName.packageName

                // Listeners are told the view id, not the display id.
                owner.notifyPackageChanged(desktopView.viewId, componentName.packageName, true)
            }
        }
    }

    /**
     * The display's package entry is dropped before the registry forgets the view, because the
     * view is what supplies the displayId.
     */
    override fun removeDisplay(viewId: Int) {
        val desktopView = getView(viewId) ?: return
        displayPackages.remove(desktopView.displayId)

        super.removeDisplay(viewId)
    }

    /**
     * Returns true only if a root task for the package exists, that task is visible, and its
     * display has a registered view.
     */
    override fun isAppVisible(packageName: String): Boolean {
        val activityInfo = findRootTaskForPackage(packageName) ?: return false
        if (!activityInfo.visible) return false

        val desktopView = getViewForDisplay(activityInfo.displayId) ?: return false

        return true
    }

    /**
     * Unregisters the listener at finalization whatever the registered flag says.
     */
    protected fun finalize() {
        activityManager.unregisterTaskStackListener(taskListener)
    }

    // 注册接口

    /** 注册任务栈监听，已注册时不重复注册。 */
    override fun register() {
        if (registered) return
        activityManager.registerTaskStackListener(taskListener)
        registered = true
    }

    override fun unregister() {
        if (!registered) return
        activityManager.unregisterTaskStackListener(taskListener)
        registered = false
    }

    // 显示接口

    override fun launchApp(packageName: String) {
        // Any failure, including the IllegalStateException for a blank package, is rethrown as a
        // RuntimeException. The display and package appear in the message, and the original
        // exception appears only as message text, not as the cause.
        try {
            val desktopView = getViewForDisplay(DEFAULT_DISPLAY)
            desktopView?.viewId
            startAppOnDisplay(DEFAULT_DISPLAY, packageName)
        } catch (e: Exception) {
            throw RuntimeException("startAppOnDisplay $DEFAULT_DISPLAY $packageName: $e")
        }
    }

    override fun launchAppInView(viewId: Int, packageName: String, scalingFactor: Double) {
        val desktopView = getView(viewId)
        // When no view exists for viewId, nothing happens; otherwise the view receives the package
        // and a start action carrying the scaling factor.
        desktopView?.attachPackage(packageName, StartAppAction(desktopView, scalingFactor, this, 3))
    }

    fun clearDisplay(displayId: Int) {
        displayPackages.remove(displayId)
    }

    /**
     * Removes the first display mapped to packageName, and the one-entry-per-package rule means
     * there is at most one. Breaking out before the removal avoids changing the map while
     * iterating it.
     */
    fun removePackageMapping(packageName: String) {
        var foundDisplayId: Int? = null
        val displays = displayPackages
        for ((id, pkg) in displays) {
            if (pkg == packageName) {
                foundDisplayId = id
                break
            }
        }

        if (foundDisplayId != null) {
            displays.remove(foundDisplayId)
        }
    }

    fun findRootTaskForPackage(packageName: String): ActivityTaskManager.RootTaskInfo? {
        val rootTasks = activityManager.allRootTaskInfos
        for (rootTask in rootTasks) {
            // Takes the first non-null of top, base, original and real activity, so a task with a
            // top activity is matched by that. Only root tasks are scanned, and the first match
            // wins.
            val current = rootTask.topActivity ?: rootTask.baseActivity ?: rootTask.origActivity ?: rootTask.realActivity
            if (current?.packageName == packageName) return rootTask
        }
        return null
    }

    fun startAppOnDisplay(displayId: Int, packageName: String) {
        if (displayId == Display.INVALID_DISPLAY) {
            throw IllegalStateException("start app on invalid display")
        }

        if (packageName.trim().isEmpty()) {
            throw IllegalStateException("packageName is empty")
        }

        // A launch on the main display first clears any secondary-display mapping for the package.
        if (displayId == DEFAULT_DISPLAY) {
            removePackageMapping(packageName)
        }

        val rootTaskInfo = findRootTaskForPackage(packageName)
        // If the app is already on the target display, its root task is focused when hidden and
        // the view is refreshed, with no new intent sent. A task on a different display falls
        // through to a fresh launch.
        if (rootTaskInfo != null && rootTaskInfo.displayId == displayId) {
            if (!rootTaskInfo.visible) {
                activityTaskManager.setFocusedRootTask(rootTaskInfo.taskId)
            }
            val desktopView = getViewForDisplay(displayId)
            if (desktopView is RefreshableAppView) {
                desktopView.refresh()
            }
            return
        }

        // Default-display launches are never queued for focusing.
        if (displayId != DEFAULT_DISPLAY) {
            pendingPackages.put(displayId, packageName)
        }

        // Uses the first launcher activity the package exposes for this user. A package with none
        // returns without launching, and any pendingPackages entry made above stays in place.
        val activityList = launcherApps.getActivityList(packageName, activity.user)
        val launchIntent = if (!activityList.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(activityList[0].componentName)
        } else {
            null
        }
        if (launchIntent == null) return

        LaunchIntents.prepare(launchIntent)

        val activityOptions = ActivityOptions.makeBasic()
        // Establish display on which the activity is supposed to be launched
        activityOptions.setLaunchDisplayId(displayId)
        activityOptions.setLaunchWindowingMode(WINDOWING_MODE_FULLSCREEN)

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of keeping older ones.
        val launchIntentPending = PendingIntent.getActivity(
            activity, 0, launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        try {
            // Passing the options bundle to send is what applies the target display and fullscreen
            // windowing mode to this start.
            launchIntentPending.send(null, 0, null, null, null, null, activityOptions.toBundle())
        } catch (e: CanceledException) {
            throw RuntimeException(e)
        }
    }
}
