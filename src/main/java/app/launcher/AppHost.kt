package app.launcher

import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.ActivityTaskManager
import android.app.IActivityManager
import android.app.IActivityTaskManager
import android.app.PendingIntent
import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import app.intents.LaunchIntents
import app.view.DisplayRegistry
import com.example.car_launcher.MainActivity

/**
 * The API 29 registry: tracks which package is shown on each display through the task stacks and
 * launches apps onto given displays with ActivityOptions.
 */
class AppHost(activity: MainActivity) : DisplayRegistry(activity) {
    /**
     * Keeps the listener registered at most once. onTaskChanged is ignored while this is false.
     */
    private var started = false
    private val taskListener = TaskEventListener(this)
    private val launcherApps = activity.getSystemService(LauncherApps::class.java)!!

    /**
     * Maps display id to package name; a package is mapped to at most one display.
     */
    private val displayPackages = HashMap<Int, String>()

    /**
     * Packages launched onto a secondary display, waiting for TaskEventListener to focus their
     * stack.
     */
    private val pendingFocusPackages = HashMap<Int, String>()

    fun getActivityManager(): IActivityManager = ActivityManager.getService()

    fun getActivityTaskManager(): IActivityTaskManager = ActivityTaskManager.getService()

    fun getPendingFocusPackages(): HashMap<Int, String> = pendingFocusPackages

    override fun register() {
        if (started) return
        getActivityManager().registerTaskStackListener(taskListener)
        started = true
    }

    override fun unregister() {
        if (!started) return
        getActivityManager().unregisterTaskStackListener(taskListener)
        started = false
    }

    override fun isAppVisible(packageName: String): Boolean {
        // Only the first stack topped by the package is checked.
        val stackInfo = findStackInfoForPackage(packageName) ?: return false
        return stackInfo.visible && getViewForDisplay(stackInfo.displayId) != null
    }

    override fun launchAppInView(viewId: Int, packageName: String, scalingFactor: Double) {
        // Nothing is launched for an unknown view id.
        val view = getView(viewId) ?: return
        view.attachPackage(packageName, StartAppAction(view, scalingFactor, this, 0))
    }

    override fun launchApp(packageName: String) {
        try {
            startAppOnDisplay(0, packageName)
        } catch (e: Exception) {
            // Any failure, including the checks in startAppOnDisplay, is rethrown with the package
            // name.
            throw RuntimeException("startAppOnDisplay 0 $packageName: $e")
        }
    }

    override fun removeDisplay(viewId: Int) {
        val view = getView(viewId) ?: return
        // The view is read before super removes it, so its display id is still known here.
        displayPackages.remove(view.displayId)
        super.removeDisplay(viewId)
    }

    fun clearDisplay(displayId: Int) {
        displayPackages.remove(displayId)
    }

    fun onTaskChanged(taskId: Int, component: ComponentName, displayId: Int) {
        if (!started) return
        val view = getViewForDisplay(displayId) ?: return
        // The same package is already mapped to this display, so nothing is sent again.
        if (displayPackages[displayId] == component.packageName) return
        // A package is kept on one display: its old mapping goes first.
        removePackageMapping(component.packageName)
        displayPackages[displayId] = component.packageName
        view.currentPackageName = component.packageName
        notifyPackageChanged(view.viewId, component.packageName, true)
    }

    fun findStackInfo(taskId: Int): ActivityManager.StackInfo? {
        // Matches either the stack id or any task id in that stack.
        return getActivityManager().allStackInfos.firstOrNull { info ->
            info.stackId == taskId || info.taskIds.any { it == taskId }
        }
    }

    private fun findStackInfoForPackage(packageName: String): ActivityManager.StackInfo? {
        return getActivityManager().allStackInfos.firstOrNull { it.topActivity?.packageName == packageName }
    }

    private fun removePackageMapping(packageName: String) {
        val displayId = displayPackages.entries.firstOrNull { it.value == packageName }?.key ?: return
        displayPackages.remove(displayId)
    }

    fun startAppOnDisplay(displayId: Int, packageName: String) {
        // -1 is the displayId of a view whose virtual display does not exist yet.
        check(displayId != -1) { "start app on invalid display" }
        check(packageName.trim().isNotEmpty()) { "packageName is empty" }
        // A launch on the default display releases the package from any view's display.
        if (displayId == 0) {
            removePackageMapping(packageName)
        }
        val stackInfo = findStackInfoForPackage(packageName)
        // Already running on the target display: its stack is focused when hidden, with no new
        // launch.
        if (stackInfo != null && stackInfo.displayId == displayId) {
            if (!stackInfo.visible) {
                getActivityTaskManager().setFocusedStack(stackInfo.stackId)
            }
            return
        }
        // Kept so TaskEventListener can focus the new stack on that display.
        if (displayId != 0) {
            pendingFocusPackages[displayId] = packageName
        }
        // A package with no launcher activity for this user returns here without a launch.
        val component = launcherApps.getActivityList(packageName, activity.user)?.firstOrNull()?.componentName ?: return
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
        LaunchIntents.prepare(intent)
        val options = ActivityOptions.makeBasic().apply {
            launchDisplayId = displayId
            launchWindowingMode = WINDOWING_MODE_FULLSCREEN
        }
        // The options bundle sends the launch to displayId in fullscreen.
        try {
            PendingIntent.getActivity(
                activity, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            ).send(null, 0, null, null, null, null, options.toBundle())
        } catch (e: PendingIntent.CanceledException) {
            throw RuntimeException(e)
        }
    }
}
