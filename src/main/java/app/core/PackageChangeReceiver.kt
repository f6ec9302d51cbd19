/*
 * Turns package add and remove broadcasts into events on the sink set by the Packages stream. Each
 * event carries the action ordinal, the package name and, unless the package was removed, the app
 * map from AppManager.buildAppInfo. Broadcasts about this app itself are ignored, and with no
 * listener the event is dropped.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process

class PackageChangeReceiver(val manager: AppManager) : BroadcastReceiver(), ServiceCallback {

    var sink: EventSink? = null

    override fun onListen(arguments: Any?, eventSink: EventSink) {
        sink = eventSink
    }

    override fun onCancel() {
        sink = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        var packageAction = when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> PackageChangeType.ADDED
            Intent.ACTION_PACKAGE_REMOVED -> PackageChangeType.REMOVED
            else -> PackageChangeType.UNKNOWN
        }

        if (packageAction == PackageChangeType.UNKNOWN) {
            return
        }

        // During an update Android sends REMOVED and then ADDED, both flagged as replacing. The
        // first is dropped and the second is reported as UPDATED, so one update yields one event.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (packageAction == PackageChangeType.REMOVED) {
                return
            }

            packageAction = PackageChangeType.UPDATED
        }

        val packageName = intent.data!!.encodedSchemeSpecificPart
        if (packageName == context.packageName) {
            return
        }

        val result = mutableMapOf<String, Any?>(
            "action" to packageAction.ordinal,
            "packageName" to packageName
        )

        if (packageAction != PackageChangeType.REMOVED) {
            try {
                val userId = Process.myUserHandle().identifier
                // If the package is already gone, the event is sent without appInfo.
                val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
                result["appInfo"] = manager.buildAppInfo(appInfo, userId)
            } catch (e: PackageManager.NameNotFoundException) {}
        }

        sink?.send(result)
    }
}
