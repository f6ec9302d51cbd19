/*
 * Watches app processes and activity stacks through the system activity manager service. The
 * constructor builds a process observer and an activity controller, each handed this monitor.
 * registerObservers attaches both to the service and unregisterObservers detaches them, so the two
 * calls are meant to be paired. pidTimestamps maps process ids to uptime-millisecond stamps and is
 * pruned under its own lock by pruneStalePids. findStackByPackage finds the stack whose top
 * activity belongs to a given package.
 */
package app.device

import android.app.ActivityManager
import android.app.ActivityManager.StackInfo
import android.app.IActivityManager
import android.os.SystemClock
import app.core.MainActivityLogCallback
import com.example.car_launcher.MainActivity
import java.util.HashMap

class ActivityMonitor(activity: MainActivity, private val host: MainActivityLogCallback) {
    private val activityService: IActivityManager? = ActivityManager.getService()
    private val processObserver: ProcessObserver = ProcessObserver(this)
    /**
     * Keyed by process id with a SystemClock.uptimeMillis stamp; the map object itself is the
     * lock, so any other writer must synchronize on this same instance.
     */
    @JvmField val pidTimestamps: MutableMap<Int, Long> = HashMap()
    private val unusedMap: MutableMap<Any, Any> = HashMap()
    private val activityController: ActivityControllerImpl = ActivityControllerImpl(this)
    /**
     * Walks the map through its iterator so entries can be removed mid-loop; an entry stamped at
     * uptime 1,000 and checked at 700,000 is 699,000 ms old, past the 600,000 ms limit, and is
     * dropped without querying processes.
     */
    fun pruneStalePids() {
        synchronized(pidTimestamps) {
            val iterator = pidTimestamps.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val pid = entry.key
                val entryTimestamp = entry.value
                val currentTimestamp = SystemClock.uptimeMillis()
                if (currentTimestamp - entryTimestamp < 10 * 60 * 1_000) {
                    val processInfoList = activityService!!.runningAppProcesses
                    // Recent entries stay only while their process is still running
                    val exists = processInfoList != null && processInfoList.any { it.pid == pid }
                    if (!exists) {
                        iterator.remove()
                    }
                } else {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Returns the first stack whose top activity's package equals packageName, or null; stacks
     * with no top activity never match.
     */
    fun findStackByPackage(packageName: String): StackInfo? {
        val allStacks = activityService!!.allStackInfos
        for (stack in allStacks) {
            var stackPackage: String? = null
            if (stack.topActivity != null) {
                stackPackage = stack.topActivity.packageName
            }
            if (stackPackage == packageName) {
                return stack
            }
        }
        return null
    }

    /**
     * Throws a NullPointerException if the service lookup returned null; the controller is
     * installed with false as its second argument.
     */
    fun registerObservers() {
        activityService!!.registerProcessObserver(processObserver)
        activityService.setActivityController(activityController, false)
    }

    /**
     * Passing null as the controller removes the one installed by registerObservers.
     */
    fun unregisterObservers() {
        activityService!!.unregisterProcessObserver(processObserver)
        activityService.setActivityController(null, false)
    }

    /**
     * Hands the host back as its function type taking a String and an Int.
     */
    fun getHost(): (String, Int) -> Unit {
        return host
    }

    companion object {
        @JvmStatic
        fun findStackFor(monitor: ActivityMonitor, target: String): StackInfo? {
            return monitor.findStackByPackage(target)
        }
    }
}
