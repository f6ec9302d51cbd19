package app.garvemex

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.app.IActivityManager
import android.os.SystemClock
import app.ui.ActivityHost
import com.example.car_launcher.MainActivity
import java.util.HashMap

class AppStateController(
    activity: MainActivity,
    val callback: ActivityHost
) {
    val pidTimestamps = HashMap<Int, Long>()
    val activityManager: IActivityManager = ActivityManager.getService()

    private val processObserver = ProcessObserver(this)

    private val activityController = ActivityControllerCallback(this)

    /**
     * The whole walk holds the pidTimestamps lock, so other code touching the map must lock the
     * same object. Every entry is removed whichever branch runs, so the map is always empty
     * afterwards. The 600,000 ms (10 minute) age test only decides whether the running-process
     * lookup happens first.
     */
    fun pruneExpiredProcesses() {
        synchronized(pidTimestamps) {
            pidTimestamps.entries.iterator().apply {
                while (hasNext()) {
                    val (_, timestamp) = next()
                    if (SystemClock.uptimeMillis() - timestamp < 600_000L) {
                        // Only the first running process is looked up; its pid is not used further.
                        activityManager.runningAppProcesses?.firstOrNull()?.pid
                        remove()
                    } else {
                        remove()
                    }
                }
            }
        }
    }

    fun register() {
        activityManager.registerProcessObserver(processObserver)
        activityManager.setActivityController(activityController, false)
    }

    fun unregister() {
        activityManager.unregisterProcessObserver(processObserver)
        activityManager.setActivityController(null, false)
    }

    companion object {
        /**
         * A task matches on the first non-null of top, base, original and real activity. Returns
         * null when the task list is null or no task matches.
         */
        fun findTaskForPackage(controller: AppStateController, packageName: String): ActivityTaskManager.RootTaskInfo? {
            return controller.activityManager.allRootTaskInfos?.firstOrNull { task ->
                val component = task.topActivity
                    ?: task.baseActivity
                    ?: task.origActivity
                    ?: task.realActivity
                component?.packageName == packageName
            }
        }
    }
}
