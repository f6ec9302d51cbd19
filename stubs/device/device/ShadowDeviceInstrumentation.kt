// Device stand-in (Robolectric shadow, registered for every run): the activity starts that Robolectric
// only records. On top of Robolectric's own instrumentation shadow, an activity started in a new task
// (FLAG_ACTIVITY_NEW_TASK, as startActivity and PendingIntent.send deliver it) runs in a task on the
// display that its ActivityOptions name (launch display id; the default display without one), kept by
// ShadowDeviceActivityTaskManager.
package device

import android.app.Activity
import android.app.ActivityOptions
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.Display
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation

@Implements(Instrumentation::class)
class ShadowDeviceInstrumentation : ShadowInstrumentation() {
    @Implementation
    override fun execStartActivity(
        who: Context?, contextThread: IBinder?, token: IBinder?, target: Activity?, intent: Intent,
        requestCode: Int, options: Bundle?,
    ): Instrumentation.ActivityResult? {
        val result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
        // Only new-task starts are put in a task here; on Android every started activity runs in
        // one.
        if (intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) {
            val info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().packageManager, 0)
            if (info != null) {
                val displayId = options?.let { ActivityOptions.fromBundle(it).launchDisplayId } ?: Display.INVALID_DISPLAY
                ShadowDeviceActivityTaskManager.launch(
                    ComponentName(info.packageName, info.name),
                    if (displayId == Display.INVALID_DISPLAY) Display.DEFAULT_DISPLAY else displayId,
                )
            }
        }
        return result
    }
}
