package app.garvemex

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.app.IActivityManager
import android.os.SystemClock
import com.example.car_launcher.MainActivity
import java.util.HashMap

class AppStateController(
    activity: MainActivity,
    val callback: (String, Int) -> Unit
) {
    @JvmField val notRespondingTimes = HashMap<Int, Long>()
    val activityManager: IActivityManager = ActivityManager.getService()

    private val processObserver = ProcessObserverStub(this)

    private val activityController = ActivityControllerStub(this)

    /**
     * The whole walk holds the notRespondingTimes lock, so other code touching the map must lock
     * the same object. An entry stays only while it is younger than 600,000 ms (10 minutes) and its
     * pid is among the running processes.
     */
    fun pruneExpiredProcesses() {
        synchronized(notRespondingTimes) {
            notRespondingTimes.entries.iterator().apply {
                while (hasNext()) {
                    val (pid, timestamp) = next()
                    if (SystemClock.uptimeMillis() - timestamp < 600_000L) {
                        // A recent entry stays while its process is still running.
                        if (activityManager.runningAppProcesses?.any { it.pid == pid } == true) continue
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
        @JvmStatic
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
