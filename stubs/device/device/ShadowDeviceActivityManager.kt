// Device stand-in (Robolectric shadow, registered for every run): the activity manager service
// (IActivityManager) that Robolectric leaves as a proxy answering null/0/false. This one keeps the
// process observers and the activity controller that the app registers, so the device can report a
// process death, a foreground change, an ANR or a crash through them; it answers the running
// processes from Robolectric's ActivityManager and the current user from its UserManager and, as the
// real service does, hands the root tasks and the task stack listeners over to the activity task
// manager. Every other member still answers null/0/false.
package device

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.app.IActivityController
import android.app.IActivityManager
import android.app.IActivityTaskManager
import android.app.IProcessObserver
import android.os.UserManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivityManager
import java.lang.reflect.Proxy

@Implements(ActivityManager::class)
class ShadowDeviceActivityManager : ShadowActivityManager() {
    companion object {
        private var service: IActivityManager? = null
        private val observers = ArrayList<IProcessObserver>()
        private var controller: IActivityController? = null

        @JvmStatic
        val processObservers: List<IProcessObserver> get() = perRun.check().let { observers.toList() }

        @JvmStatic
        val activityController: IActivityController? get() = perRun.check().let { controller }

        /**
         * Process observers and the activity controller are accepted from any caller here. A
         * device requires SET_ACTIVITY_WATCHER for them and throws SecurityException without it.
         */
        @JvmStatic
        @Implementation(methodName = "getService")
        fun deviceService(): IActivityManager = perRun.check().let { service } ?: (Proxy.newProxyInstance(
            IActivityManager::class.java.classLoader, arrayOf(IActivityManager::class.java)
        ) { proxy, method, args ->
            when (method.name) {
                "registerProcessObserver" -> observers.add(args[0] as IProcessObserver)
                "unregisterProcessObserver" -> observers.remove(args[0])
                "setActivityController" -> controller = args[0] as IActivityController?
                "getRunningAppProcesses" -> return@newProxyInstance Shadow.extract<ShadowDeviceActivityManager>(
                    RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
                ).getRunningAppProcesses()
                "getCurrentUser" -> return@newProxyInstance RuntimeEnvironment.getApplication()
                    .getSystemService(UserManager::class.java)!!.getUserInfo(ActivityManager.getCurrentUser())
                // Forwarded by name: the compile-only IActivityTaskManager stand-in leaves them out
                "getAllRootTaskInfos", "registerTaskStackListener", "unregisterTaskStackListener" ->
                    return@newProxyInstance IActivityTaskManager::class.java
                        .getMethod(method.name, *method.parameterTypes)
                        .invoke(ActivityTaskManager.getService(), *(args ?: emptyArray()))
                "equals" -> return@newProxyInstance proxy === args[0]
                "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
                "toString" -> return@newProxyInstance "IActivityManager (device stand-in)"
            }
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as IActivityManager).also { service = it }

        /** The device reports a crash of packageName's process; null when no controller is set. */
        @JvmStatic
        fun appCrashed(packageName: String, pid: Int): Boolean? =
            activityController?.appCrashed(packageName, pid, "crash", "crash", System.currentTimeMillis(), "")

        /** The device reports that processName does not respond; null when no controller is set. */
        @JvmStatic
        fun appNotResponding(processName: String, pid: Int): Int? =
            activityController?.appNotResponding(processName, pid, "")

        @JvmStatic
        fun processDied(pid: Int, uid: Int) = processObservers.forEach { it.onProcessDied(pid, uid) }

        @JvmStatic
        fun foregroundActivitiesChanged(pid: Int, uid: Int, foreground: Boolean) =
            processObservers.forEach { it.onForegroundActivitiesChanged(pid, uid, foreground) }

        /** Robolectric does not call a resetter here, so the state starts anew with each application. */
        private val perRun = PerRun {
            service = null
            observers.clear()
            controller = null
        }
    }
}
