// Device stand-in (Robolectric shadow, registered for every run): the activity task service
// (IActivityTaskManager), which Robolectric leaves empty. It keeps the root tasks that the app's own
// launches create (see ShadowDeviceInstrumentation): a launch in a new task of a package that has no
// task yet creates one on the launch display, a launch of a package that has one brings that task to
// the front of the launch display. The top task of each display is the visible one. A launch on the
// default display takes the focus; one on another display leaves it until the task is focused
// (setFocusedRootTask). The registered task stack listeners are told, as a device tells them
// (one-way, after the call): onTaskCreated, onTaskMovedToFront, onTaskDescriptionChanged,
// onTaskDisplayChanged, onTaskRemovalStarted, onTaskRemoved and onTaskMovedToBack.
// getAllRootTaskInfos, setFocusedRootTask and setTaskResizeable answer from those tasks; every other
// member answers as Robolectric's proxy. The state starts empty in each test.
package device

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.app.IActivityTaskManager
import android.app.ITaskStackListener
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.view.Display
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityTaskManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

@Implements(value = ActivityTaskManager::class, minSdk = 29, isInAndroidSdk = false)
class ShadowDeviceActivityTaskManager : ShadowActivityTaskManager() {
    /** One root task holding one app's activities. */
    class DeviceTask(val taskId: Int, var component: ComponentName, var displayId: Int) {
        var resizeMode = 0
    }

    companion object {
        /** Front to back: the first task of a display is the one it shows. */
        private val tasks = ArrayList<DeviceTask>()
        private val listeners = ArrayList<ITaskStackListener>()
        private var nextTaskId = 1
        private var focusedTaskId = -1
        private var service: IActivityTaskManager? = null

        @JvmStatic
        @Implementation(methodName = "getService")
        fun deviceService(): IActivityTaskManager = perRun.check().let { service } ?: run {
            // getAllRootTaskInfos, setFocusedRootTask and setTaskResizeable check no permission
            // here. A device throws SecurityException for them without MANAGE_ACTIVITY_TASKS.
            val robolectric = ReflectionHelpers.createDeepProxy(IActivityTaskManager::class.java)
            Proxy.newProxyInstance(
                IActivityTaskManager::class.java.classLoader, arrayOf(IActivityTaskManager::class.java)
            ) { _, method, args ->
                when (method.name) {
                    "getAllRootTaskInfos" -> tasks.map { rootTaskInfo(it) }
                    "registerTaskStackListener" -> listeners.add(args[0] as ITaskStackListener).let { null }
                    "unregisterTaskStackListener" -> listeners.remove(args[0] as ITaskStackListener).let { null }
                    "setFocusedRootTask" -> focus(args[0] as Int).let { null }
                    "setTaskResizeable" -> tasks.find { it.taskId == args[0] }?.let { it.resizeMode = args[1] as Int }
                    else -> try {
                        method.invoke(robolectric, *(args ?: emptyArray()))
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            } as IActivityTaskManager
        }.also { service = it }

        /** The root tasks, front to back. */
        @JvmStatic
        fun rootTasks(): List<DeviceTask> = perRun.check().let { tasks.toList() }

        @JvmStatic
        fun isVisible(task: DeviceTask) = tasks.first { it.displayId == task.displayId } === task

        /** A launch of component on displayId in a new task (see ShadowDeviceInstrumentation). */
        @JvmStatic
        fun launch(component: ComponentName, displayId: Int) {
            perRun.check()
            val task = tasks.find { it.component.packageName == component.packageName }
            if (task == null) {
                val created = DeviceTask(nextTaskId++, component, displayId)
                tasks.add(0, created)
                if (displayId == Display.DEFAULT_DISPLAY) focusedTaskId = created.taskId
                notify { onTaskCreated(created.taskId, component) }
                notify(created) { onTaskMovedToFront(it) }
                notify(created) { onTaskDescriptionChanged(it) }
                return
            }
            task.component = component
            if (task.displayId != displayId) {
                task.displayId = displayId
                notify { onTaskDisplayChanged(task.taskId, displayId) }
            }
            tasks.remove(task)
            tasks.add(0, task)
            if (displayId == Display.DEFAULT_DISPLAY) focusedTaskId = task.taskId
            notify(task) { onTaskMovedToFront(it) }
        }

        /** The task's last activity finishes: the task goes away and the next one shows. */
        @JvmStatic
        fun finish(taskId: Int) {
            perRun.check()
            val task = tasks.first { it.taskId == taskId }
            notify(task) { onTaskRemovalStarted(it) }
            // The focused task id is left as it was, even when it names this task. A device gives
            // the focus to the next task.
            tasks.remove(task)
            notify { onTaskRemoved(taskId) }
        }

        /** The task moves behind the others on its display (moveTaskToBack). */
        @JvmStatic
        fun moveToBack(taskId: Int) {
            perRun.check()
            val task = tasks.first { it.taskId == taskId }
            tasks.remove(task)
            // The focus stays where it was, even on this task. A device moves it to the task now
            // in front.
            tasks.add(task)
            notify(task) { onTaskMovedToBack(it) }
        }

        @JvmStatic
        fun focusedTaskId() = perRun.check().let { focusedTaskId }

        private fun focus(taskId: Int) {
            val task = tasks.find { it.taskId == taskId } ?: return
            focusedTaskId = taskId
            if (isVisible(task)) return
            tasks.remove(task)
            tasks.add(0, task)
            notify(task) { onTaskMovedToFront(it) }
        }

        private fun rootTaskInfo(task: DeviceTask) = ActivityTaskManager.RootTaskInfo().also {
            fill(it, task)
            it.visible = isVisible(task)
            it.childTaskIds = intArrayOf(task.taskId)
            it.childTaskNames = arrayOf(task.component.flattenToString())
        }

        private fun runningTaskInfo(task: DeviceTask) = ActivityManager.RunningTaskInfo().also { fill(it, task) }

        private fun fill(info: android.app.TaskInfo, task: DeviceTask) {
            info.taskId = task.taskId
            info.displayId = task.displayId
            info.topActivity = task.component
            info.baseActivity = task.component
            info.realActivity = task.component
            info.isVisible = isVisible(task)
        }

        /** Listener calls are one-way: they arrive after the call that caused them. */
        private fun notify(call: ITaskStackListener.() -> Unit) {
            val targets = listeners.toList()
            Handler(Looper.getMainLooper()).post { targets.forEach { it.call() } }
        }

        private fun notify(task: DeviceTask, call: ITaskStackListener.(ActivityManager.RunningTaskInfo) -> Unit) {
            val info = runningTaskInfo(task)
            notify { call(info) }
        }

        private val perRun = PerRun {
            tasks.clear()
            listeners.clear()
            nextTaskId = 1
            focusedTaskId = -1
            service = null
        }
    }
}

/** Empties a device stand-in's state once per test: the device starts anew with each application. */
internal class PerRun(private val reset: () -> Unit) {
    private var app: Any? = null

    fun check() {
        @Suppress("DEPRECATION")
        val current = RuntimeEnvironment.application
        if (current !== app) {
            app = current
            reset()
        }
    }
}
