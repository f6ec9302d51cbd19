package app.launcher

import android.app.ActivityManager
import android.app.ActivityManager.StackInfo
import android.app.IActivityManager
import android.os.SystemClock
import com.example.car_launcher.MainActivity

/**
 * The API 29 process watcher. While attached, ForegroundProcessObserver and ActivityController
 * report to it; startTimes holds the first ANR report of each pid, and crashes of visible stacks go
 * to crashListener with their display.
 */
class LauncherState(activity: MainActivity, val crashListener: (String, Int) -> Unit) {
    private val activityService: IActivityManager = ActivityManager.getService()
    private val processObserver = ForegroundProcessObserver(this)
    private val activityController = ActivityController(this)
    @JvmField
    val startTimes = HashMap<Int, Long>()

    /**
     * Drops entries older than ten minutes of uptime, and younger ones whose pid no longer runs.
     */
    fun refresh() {
        // startTimes is public, so every writer must lock this same map.
        synchronized(startTimes) {
            val iterator = startTimes.entries.iterator()
            while (iterator.hasNext()) {
                val (pid, startTime) = iterator.next()
                // An entry is kept only while it is under 600,000 ms (ten minutes) old and its pid
                // still runs. A null process list removes it.
                if (SystemClock.uptimeMillis() - startTime < 600_000L &&
                    activityService.runningAppProcesses?.any { it.pid == pid } == true
                ) continue
                iterator.remove()
            }
        }
    }

    fun onAttach() {
        activityService.registerProcessObserver(processObserver)
        // false registers the controller without the monkey flag.
        activityService.setActivityController(activityController, false)
    }

    fun onPause() {
        activityService.unregisterProcessObserver(processObserver)
        // null clears the controller; onAttach must run again for reports to resume.
        activityService.setActivityController(null, false)
    }

    companion object {
        /**
         * The first stack whose top activity belongs to the package.
         */
        @JvmStatic
        fun findStack(owner: LauncherState, packageName: String): StackInfo? =
            owner.activityService.allStackInfos.firstOrNull { it.topActivity?.packageName == packageName }
    }
}
