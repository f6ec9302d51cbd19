/*
 * Tracks which app package is showing on each display and launches apps onto a chosen display, on
 * top of DisplayRegistry's views. TaskStackWatcher, registered with the activity manager by
 * register(), feeds task events into updateDisplayPackage. That method keeps displayPackages
 * mapping display id to package, with each package on at most one display, then refreshes the
 * matching view and notifies the registry. launchAppOnDisplay either focuses a stack already
 * running the package on the target display or sends a launcher intent whose options pin the
 * display. For displays other than 0 it records the package in pendingLaunchPackages so the
 * watcher can refocus that stack on a later task event.
 */
package app.device

import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.ActivityTaskManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import app.intents.LaunchIntents
import app.launcher.StartAppAction
import app.view.DisplayRegistry
import app.view.RefreshableAppView
import com.example.car_launcher.MainActivity

class MultiDisplayLauncher(activity: MainActivity) : DisplayRegistry(activity) {

    /**
     * True between register() and unregister(); updateDisplayPackage ignores task events while
     * false.
     */
    var started = false
    private val taskListener = TaskStackWatcher(this)
    /**
     * Platform service binders, kept public so TaskStackWatcher can query stacks and change focus
     * through them.
     */
    val activityManager = ActivityManager.getService()
    val activityTaskManager = ActivityTaskManager.getService()
    /**
     * Resolves a package's launcher activity for the activity's user in launchAppOnDisplay.
     */
    private val launcherApps = activity.getSystemService("launcherapps") as LauncherApps
    /**
     * Display id to the package currently shown there; a package maps to at most one display.
     */
    val displayPackages = HashMap<Int, String>()
    /**
     * Display id to the package just launched there, consumed by TaskStackWatcher.restoreFocus.
     */
    val pendingLaunchPackages = HashMap<Int, String>()

    fun updateDisplayPackage(displayId: Int, packageName: ComponentName, taskId: Int) {
        // Only displays with a registry view are tracked, and the same package on the same display
        // is a no-op, so repeated task events don't refresh the view.
        if (started) {
            val view = getViewForDisplay(displayId)
            if (view != null && displayPackages[displayId] != packageName.packageName) {
                // Drops the package's old display first: moving an app from display 2 to display 3
                // turns {2: pkg} into {3: pkg}.
                removePackageMapping(packageName.packageName)
                displayPackages[displayId] = packageName.packageName
                if (view is RefreshableAppView) {
                    view.refresh()
                }
                view.currentPackageName = packageName.packageName
                notifyPackageChanged(view.viewId, packageName.packageName, true)
            }
        }
    }

    override fun removeDisplay(view_id: Int) {
        val view = getView(view_id) ?: return
        // Done before super.removeDisplay, while the view can still be looked up to get its display
        // id.
        displayPackages.remove(view.displayId)
        super.removeDisplay(view_id)
    }

    override fun isAppVisible(package_name: String): Boolean {
        // The app counts as visible only if the first stack topped by this package is visible and
        // sits on a display that has a view.
        val task_info = findStackInfoForPackage(package_name) ?: return false
        if (!task_info.visible) {
            return false
        }
        return getViewForDisplay(task_info.displayId) != null
    }

    fun finalize() {
        activityManager.unregisterTaskStackListener(taskListener)
    }

    override fun register() {
        if (started) {
            return
        }
        activityManager.registerTaskStackListener(taskListener)
        started = true
    }

    override fun launchApp(package_name: String) {
        try {
            val fg = getViewForDisplay(0)
            val id: Int? = fg?.viewId

                // Always targets display 0; any failure, including the IllegalStateException for
                // an empty name, is rethrown as a RuntimeException carrying the message text.
                launchAppOnDisplay(0, package_name)

        } catch (ex: Exception) {
            throw RuntimeException("startAppOnDisplay 0 " + package_name + ": " + ex)
        }
    }

    override fun launchAppInView(
        view_id: Int,
        package_name: String,
        scaling_factor: Double
    ) {
        // Unknown view ids are ignored; otherwise the package is handed to the view with a
        // StartAppAction carrying the scaling factor and this launcher.
        getView(view_id)?.let { view ->
            view.attachPackage(package_name, StartAppAction(view, scaling_factor, this, 1))
        }
    }

    override fun unregister() {
        if (!started) {
            return
        }
        activityManager.unregisterTaskStackListener(taskListener)
        started = false
    }

    private fun removePackageMapping(target_pkg: String) {
        // Removes only the first entry holding this package, which is enough while each package
        // sits on at most one display.
        var key: Int? = null
        val it = displayPackages.entries.iterator()
        while (true) {
            if (!it.hasNext()) {
                break
            } else {
                val ele = it.next()
                if (ele.value == target_pkg) {
                    key = ele.key
                    break
                }
            }
        }
        if (key != null) {
            displayPackages.remove(key)
        }
    }

    fun findStackInfo(task_id: Int): ActivityManager.StackInfo? {
        // Returns the first stack whose stack id matches or that contains the id among its task
        // ids; TaskStackWatcher passes task ids here.
        activityManager.allStackInfos.iterator().forEach { task_info ->
            if (task_info.stackId == task_id) {
                return task_info
            }
            if (task_info.taskIds.any { it == task_id  } ) {
                return task_info
            }
        }
        return null
    }

    private fun findStackInfoForPackage(package_name: String): ActivityManager.StackInfo? {
        // Returns the first stack topped by the package, whatever display it is on.
        val head_info = activityManager.allStackInfos.iterator()
        while (head_info.hasNext()) {
            val the_info = head_info.next()
            if (the_info.topActivity != null && the_info.topActivity.packageName == package_name) {
                return the_info
            }
        }
        return null
    }

    fun launchAppOnDisplay(display_id: Int, package_name: String) {
        // -1 is rejected as an invalid display, and a blank name such as " " is rejected too.
        if (display_id == -1) {
            throw IllegalStateException("start app on invalid display")
        } else if (package_name.trim().isEmpty()) {
            throw IllegalStateException("packageName is empty")
        } else {
            // A launch on display 0 drops the package's existing display mapping up front.
            if (display_id == 0) {
                removePackageMapping(package_name)
            }
            val stack_info: ActivityManager.StackInfo? = findStackInfoForPackage(package_name)
            return when {
                // Already running on the target display: its stack is focused if hidden and the
                // view refreshed, and no new activity is started.
                stack_info != null && stack_info.displayId == display_id -> {
                    if (!stack_info.visible) {
                        activityTaskManager.setFocusedStack(stack_info.stackId)
                    }
                    val find_view = getViewForDisplay(display_id)
                    (find_view as? RefreshableAppView)?.refresh()
                    Unit
                }
                else -> {
                    // Launches on display 0 are not recorded for refocusing.
                    if (display_id != 0) {
                        pendingLaunchPackages[display_id] = package_name
                    }
                    return when (val intent =
                        launcherApps.getActivityList(package_name, activity.user)?.firstOrNull()?.componentName?.let {
                            Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(it)
                        }) {
                        null -> Unit
                        else -> {
                            LaunchIntents.prepare(intent)
                            // The options bundle carries the target display and is passed to send,
                            // so it applies to this launch.
                            val bundle = ActivityOptions.makeBasic().apply {
                                this.launchDisplayId = display_id
                                this.launchWindowingMode = 1
                            }.toBundle()
                            try {
                                PendingIntent.getActivity(
                                    activity,
                                    0,
                                    intent,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                ).send(null, 0, null, null, null, null, bundle)
                            } catch (ex: PendingIntent.CanceledException) {
                                // A cancelled PendingIntent surfaces as an unchecked
                                // RuntimeException.
                                throw RuntimeException(ex)
                            }
                        }
                    }
                }
            }
        }
    }
}
