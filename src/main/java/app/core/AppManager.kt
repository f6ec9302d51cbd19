/*
 * Reads the launcher-visible apps of the current user and turns each into a map of label, package
 * name, deletability, update time and three rendered icons, which is the shape sent over the
 * Flutter channels. Construction registers two event streams: package broadcasts go out through
 * packageReceiver, which calls back into buildAppInfo, and installer session events go out through
 * sessionCallback. collectLauncherApps feeds both getInstalledApps and validateApps. installApp
 * streams an APK file into a PackageInstaller session and commits it, and deleteApp asks the
 * system package manager to remove a package.
 */
package app.core

import android.app.ActivityManager
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.VersionedPackage
import android.os.Build
import android.os.Process
import android.util.Log

import app.icon.IconCache
import app.launcher.BinaryMessenger
import app.task.DelayedTask

import com.example.car_launcher.MainActivity

import io.flutter.plugin.common.EventChannel

import response.CallResult

import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

class AppManager(val activity: MainActivity, messenger: BinaryMessenger) {
    val context: Context get() = activity

    /**
     * Three caches, one per IconStyle, are each asked for the same icon resource, so every full
     * app map carries three renderings.
     */
    val defaultIconCache = IconCache(activity, IconStyle.DEFAULT)
    val presetIconCache = IconCache(activity, IconStyle.PRESET)
    val listIconCache = IconCache(activity, IconStyle.LIST)

    val packageReceiver = PackageChangeReceiver(this)
    val sessionCallback = PackageSessionMonitor(activity, defaultIconCache)

    init {
        EventChannel(messenger, "com.example.car_launcher/Packages").setStreamHandler(packageReceiver)

        EventChannel(messenger, "com.example.car_launcher/InstallerSession").setStreamHandler(sessionCallback)
    }

    /**
     * Icons are resolved through the app's own Resources. getPackageInfo throws
     * NameNotFoundException if the package has vanished, and nothing here catches it, so
     * getAppInfo's catch covers that case too.
     */
    fun buildAppInfo(appInfo: ApplicationInfo, userId: Int): Map<String, Any?> {
        val res = activity.packageManager.getResourcesForApplication(appInfo)
        val info = activity.packageManager.getPackageInfo(appInfo.packageName, 0)
        return mapOf(
            "userId" to userId,
            "label" to appInfo.loadLabel(activity.packageManager),
            "packageName" to appInfo.packageName,
            "canDelete" to !appInfo.isSystemApp(),
            "icon" to defaultIconCache.iconFor(res, appInfo.iconRes),
            "iconPreset" to presetIconCache.iconFor(res, appInfo.iconRes),
            "iconList" to listIconCache.iconFor(res, appInfo.iconRes),
            "lastUpdateTime" to info.lastUpdateTime
        )
    }

    fun checkInstallerSessions(map: Map<*, *>) {
        // Keys are normalised through toString().toInt(), so 12 and "12" both become session 12. A
        // non-numeric key throws NumberFormatException, and a non-String value throws
        // ClassCastException.
        sessionCallback.reportSessions(map.entries.associate { (k, v) -> k.toString().toInt() to v as String })
    }

    fun getAppInfo(packageName: String): Map<String, Any?>? {
        val userId = Process.myUserHandle().identifier
        val launcherApps = activity.getSystemService(LauncherApps::class.java)!!
        return try {
            val appInfo = launcherApps.getApplicationInfo(packageName, 0, Process.myUserHandle())
            buildAppInfo(appInfo, userId)
        } catch (e: PackageManager.NameNotFoundException) {
            // A package not installed for this user yields null instead of a map.
            null
        }
    }

    fun getInstalledApps(): ArrayList<Map<String, Any?>> {
        val userHandle = Process.myUserHandle()
        val apps = collectLauncherApps().values
        // The list is presized to the number of collected packages, with one map per package.
        return apps.map { buildAppInfo(it, userHandle.identifier) }
            .toCollection(ArrayList(apps.size))
    }

    /**
     * Collects one ApplicationInfo per package that has a launcher activity, leaving out this app
     * itself.
     */
    fun collectLauncherApps(): LinkedHashMap<String, ApplicationInfo> {
        val userHandle = Process.myUserHandle()
        val launcherApps = activity.getSystemService(LauncherApps::class.java)!!
        val activityList = launcherApps.getActivityList(null, userHandle)
        val components = HashMap<ComponentKey, ApplicationInfo>()
        for (activityInfo in activityList) {
            // This per-package query shadows the outer list and uses activity.user, so a package
            // whose activities cannot be listed that way is skipped.
            val activityList = launcherApps.getActivityList(
                activityInfo.componentName.packageName, activity.user)
            val launchIntent = if (activityList.isNullOrEmpty()) null
            else Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(activityList[0].componentName)
            if (launchIntent == null) continue
            // Keying by component and user keeps one entry per launcher activity until the
            // re-keying below.
            val componentKey = ComponentKey(activityInfo.componentName, userHandle)
            components[componentKey] = activityInfo.applicationInfo
        }
        // mapKeys collapses several activities of one package into a single entry, and the last
        // one iterated wins. Order follows the HashMap iteration, not the launcher list. The cast
        // holds because the standard library builds a LinkedHashMap here.
        return components.filter { it.value.packageName != activity.packageName }
            .mapKeys { it.value.packageName } as LinkedHashMap<String, ApplicationInfo>
    }

    fun installApp(file: String): Boolean {
        val installer = activity.packageManager.packageInstaller
        val sessionParams: PackageInstaller.SessionParams =
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // INSTALL_REPLACE_EXISTING | INSTALL_DONT_KILL_APP
        sessionParams.installFlags =
            sessionParams.installFlags or 0x1002
        // From API 31 the session asks for no user confirmation and uses the fast install
        // scenario.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sessionParams.setRequireUserAction(
                PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED
            )
            sessionParams.setInstallScenario(PackageManager.INSTALL_SCENARIO_FAST)
        }
        // The session must be written, synced and closed before commit. Any exception while
        // copying abandons it and returns false.
        val sessionId = installer.createSession(sessionParams)
        val installSession = installer.openSession(sessionId)
        val apk = File(file)
        var inStream: FileInputStream? = null
        var outStream: OutputStream? = null
        try {
            outStream = installSession.openWrite("Package", 0, apk.length())
            inStream = apk.inputStream()
            val expected = apk.length()
            val readBuffer = ByteArray(1024)
            var total = 0L
            while (true) {
                val read = inStream.read(readBuffer)
                if (read == -1) {
                    break
                }
                // Once total reaches the file length, further reads are dropped. For example, a
                // 3000-byte file is written as 1024, 1024 and 952 bytes, and then total is 3000.
                if (expected in 0..total) break
                outStream.write(readBuffer, 0, read)
                total += read.toLong()
            }

            // A length of 0 or below skips the check. Otherwise the bytes written must equal the
            // file length, or the catch abandons the session.
            check(expected <= 0 || expected == total) { "expected != total" }
            installSession.fsync(outStream)
            outStream.close()
            inStream.close()
        } catch (ex: Exception) {
            Log.e("AppManager", "$ex")
            installSession.abandon()
            outStream?.close()
            inStream?.close()
            return false
        }
        val receiver = IntentSenderResultBridge()
        // The outcome comes back as the Intent returned by the bridge, and its EXTRA_STATUS
        // decides the return value.
        installSession.commit(receiver.intentSender)
        val result = receiver.awaitResult().extras
        val status = result!!.getInt(PackageInstaller.EXTRA_STATUS)
        return if (status == PackageInstaller.STATUS_SUCCESS) {
            // On success, a DelayedTask holding this manager is posted to the main thread one
            // second later.
            activity.mainThreadHandler.postDelayed( DelayedTask(9, this), 1000)
            true
        } else {
            val msg = result.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
            Log.e("AppManager", "Failed update: $status $msg")
            false
        }
    }

    /**
     * knownApps maps each package name to the lastUpdateTime the caller already holds. New or
     * changed packages get a full map with icons; for example, a stored 5 against an installed 7
     * triggers a rebuild. Unchanged packages get a map without the three icon keys, so no icons
     * are rendered for them.
     */
    fun validateApps(knownApps: Map<String, Any?>): ArrayList<Map<String, Any?>> {
        val userId = Process.myUserHandle().identifier
        val apps = collectLauncherApps()
        val result = ArrayList<Map<String, Any?>>()
        for (app in apps.values) {
            if (!knownApps.containsKey(app.packageName)) {
                result.add(buildAppInfo(app, userId))
                continue
            }
            // Going through Number accepts whichever integer type arrives for the stored time.
            val lastUpdateTime = (knownApps[app.packageName] as Number).toLong()
            val packageInfo = activity.packageManager.getPackageInfo(app.packageName, 0)
            if (lastUpdateTime != packageInfo.lastUpdateTime) {
                result.add(buildAppInfo(app, userId))
                continue
            }
            result.add(mapOf(
                "userId" to userId,
                "label" to app.loadLabel(activity.packageManager),
                "packageName" to app.packageName,
                "canDelete" to !app.isSystemApp(),
                "lastUpdateTime" to lastUpdateTime
            ))
        }
        return result
    }

    companion object {

        /**
         * Removal goes through the hidden system package manager for the current user, with the
         * delete flag noted below. The outcome is passed to callback through
         * PackageDeleteObserver.
         */
        fun deleteApp(packageName: String, callback: CallResult) {
            ActivityThread.getPackageManager().deletePackageVersioned(
                VersionedPackage(packageName, -1),
                PackageDeleteObserver(callback),
                ActivityManager.getCurrentUser(),
                2 // DELETE_ALL_USERS
            )
        }
    }
}
