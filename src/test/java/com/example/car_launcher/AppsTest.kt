package com.example.car_launcher

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.core.InstallStatus
import app.core.PackageChangeType
import app.core.SessionEvent
import device.DevicePackages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private lateinit var flutter: FlutterSide
    private val installer get() = flutter.activity.packageManager.packageInstaller

    @Before
    fun setUp() {
        DevicePackages.installApp("com.music", "Music", 1000L)
        // A system app, so canDelete is false for it.
        DevicePackages.installApp("com.maps", "Maps", 2000L, system = true)
        DevicePackages.installApp("com.store", "Store", 500L)
        // Installed before the launcher starts, so the first listing includes them.
        flutter = FlutterSide.start()
    }

    @Suppress("UNCHECKED_CAST")
    private fun apps(reply: Reply) = (reply.value as List<Map<String, Any?>>).associateBy { it["packageName"] }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** This launcher's own APK (the build's resource package), as a self-update brings it. */
    private val ownApk = Properties().apply { load(ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")) }
        .getProperty("android_resource_apk")

    /** The store app updates packageName through its own installer session. */
    private fun storeSession(packageName: String): Int {
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(packageName); setAppLabel("Music 2"); setInstallerPackageName("com.store")
        }
        return installer.createSession(params).also { installer.openSession(it) }
    }

    @Test
    fun getInstalledApps() {
        val apps = apps(flutter.call("getInstalledApps"))
        assertEquals(setOf("com.music", "com.maps", "com.store"), apps.keys)
        val music = apps.getValue("com.music")
        // lastUpdateTime comes back as an Int.
        assertEquals(listOf(0, "Music", true, 1000), listOf("userId", "label", "canDelete", "lastUpdateTime").map { music[it] })
        val icons = listOf("icon", "iconPreset", "iconList").map { music[it] as List<*> }
        assertTrue(icons.all { it.isNotEmpty() })
        // The three icon forms all differ.
        assertEquals(3, icons.toSet().size)
    }

    @Test
    fun getAppInfo() {
        val maps = flutter.call("getAppInfo", mapOf("packageName" to "com.maps")).value as Map<*, *>
        assertEquals(listOf("Maps", false, 2000), listOf("label", "canDelete", "lastUpdateTime").map { maps[it] })
        // An unknown package gives error code 3.
        assertEquals("3", flutter.call("getAppInfo", mapOf("packageName" to "com.unknown")).errorCode)
    }

    @Test
    fun validateApps() {
        DevicePackages.installApp("com.radio", "Radio", 3000L)
        // Maps changed since 1500 and radio is new. Both come back with an icon, music without
        // one.
        val apps = apps(flutter.call("validateApps", mapOf("lastUpdateTimes" to mapOf("com.music" to 1000, "com.maps" to 1500, "com.store" to 500))))
        assertEquals(setOf("userId", "label", "packageName", "canDelete", "lastUpdateTime"), apps.getValue("com.music").keys)
        assertEquals(2000, apps.getValue("com.maps")["lastUpdateTime"])
        assertTrue(apps.getValue("com.maps").containsKey("icon"))
        assertTrue(apps.getValue("com.radio").containsKey("icon"))
    }

    @Test
    fun installApp() {
        // A real APK installs.
        assertEquals(Reply(true), flutter.call("installApp", mapOf("filepath" to ownApk)))
        val text = File.createTempFile("notes", ".apk").apply { writeText("not an apk") }
        // A file that is not an APK is refused.
        assertEquals(Reply(false), flutter.call("installApp", mapOf("filepath" to text.path)))
        // A file that cannot be read abandons the session.
        assertEquals(Reply(false), flutter.call("installApp", mapOf("filepath" to text.path + ".missing")))
    }

    @Test
    fun deleteApp() {
        assertEquals(Reply(true), flutter.call("deleteApp", mapOf("packageName" to "com.music")))
        assertEquals(setOf("com.maps", "com.store"), apps(flutter.call("getInstalledApps")).keys)
        // A package already deleted cannot be deleted again.
        assertEquals(Reply(false), flutter.call("deleteApp", mapOf("packageName" to "com.music")))
    }

    @Test
    fun checkInstallerSessions() {
        val id = storeSession("com.music")
        // The progress set here shows up in the report.
        shadowOf(installer).setSessionProgress(id, 0.5f)
        idle()
        // Only the events this call sends are checked.
        val before = flutter.events("InstallerSession").size
        // The installer does not know 999, so it is reported as finished, with progress 1.0 and
        // status UNKNOWN.
        assertEquals(Reply(null), flutter.call("checkInstallerSessions", mapOf("sessions" to mapOf("$id" to "com.music", "999" to "com.gone"))))
        assertEquals(listOf(
            listOf(id, SessionEvent.PROGRESS_CHANGED.ordinal, "com.music", "Music 2", 0.5, InstallStatus.INSTALLING.ordinal),
            listOf(999, SessionEvent.FINISHED.ordinal, "com.gone", null, 1.0, InstallStatus.UNKNOWN.ordinal),
        ), flutter.events("InstallerSession").drop(before).map { it as Map<*, *> }
            .map { e -> listOf("sessionId", "type", "packageName", "label", "progress", "status").map { e[it] } })
    }

    @Test
    fun packageEvents() {
        DevicePackages.installApp("com.radio", "Radio", 3000L)
        DevicePackages.installApp("com.music", "Music", 4000L)
        DevicePackages.delete("com.maps")
        // This launcher updating itself is never reported.
        DevicePackages.install(flutter.activity.packageManager.getPackageInfo(flutter.activity.packageName, 0))
        idle()
        val events = flutter.events("Packages").map { it as Map<*, *> }
        // Installing a package already present counts as UPDATED. A removal carries no appInfo.
        assertEquals(listOf(
            listOf(PackageChangeType.ADDED.ordinal, "com.radio", "Radio"),
            listOf(PackageChangeType.UPDATED.ordinal, "com.music", "Music"),
            listOf(PackageChangeType.REMOVED.ordinal, "com.maps", null),
        ), events.map { listOf(it["action"], it["packageName"], (it["appInfo"] as Map<*, *>?)?.get("label")) })
    }

    @Test
    fun installerSessionEvents() {
        val id = storeSession("com.music")
        idle()
        // A label change is reported as a badging change.
        installer.updateSessionAppLabel(id, "Music 3")
        idle()
        shadowOf(installer).setSessionProgress(id, 0.4f)
        idle()
        // A failed session finishes with status FAILED.
        shadowOf(installer).setSessionFails(id)
        idle()
        assertEquals(listOf(
            listOf(SessionEvent.CREATED.ordinal, "Music 2", InstallStatus.INSTALLING.ordinal),
            listOf(SessionEvent.BADGING_CHANGED.ordinal, "Music 3", InstallStatus.INSTALLING.ordinal),
            listOf(SessionEvent.PROGRESS_CHANGED.ordinal, "Music 3", InstallStatus.INSTALLING.ordinal),
            listOf(SessionEvent.FINISHED.ordinal, "Music 3", InstallStatus.FAILED.ordinal),
        ), flutter.events("InstallerSession").map { it as Map<*, *> }.map { listOf(it["type"], it["label"], it["status"]) })
    }

    @Test
    fun installerSessionOfAnAppNotYetOnTheDevice() {
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        for ((packageName, label) in listOf("com.new" to "New", "com.unnamed" to null)) {
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(packageName); setAppLabel(label); setAppIcon(icon); setInstallerPackageName("com.store")
            }
            val info = installer.getSessionInfo(installer.createSession(params))
            // Marked as a user's install.
            ReflectionHelpers.setField(info, "installReason", PackageManager.INSTALL_REASON_USER)
        }
        idle()
        // A user's fresh install is reported with its icon; one without a label is reported without.
        assertEquals(listOf(
            listOf(SessionEvent.CREATED.ordinal, "com.new", true),
            listOf(SessionEvent.CREATED.ordinal, "com.unnamed", false),
        ), flutter.events("InstallerSession").map { it as Map<*, *> }.map { listOf(it["type"], it["packageName"], it["icon"] != null) })
    }

    @Test
    fun killApp() {
        // killApp force-stops the package.
        assertEquals(Reply(null), flutter.call("killApp", mapOf("packageName" to "com.music")))
        val activityManager = flutter.activity.getSystemService(ActivityManager::class.java)!!
        assertTrue(shadowOf(activityManager).isPackageForceStopped("com.music"))
        // A blank package name gives error code 2.
        assertEquals("2", flutter.call("killApp", mapOf("packageName" to " ")).errorCode)
    }

    @Test
    fun launchUrl() {
        assertEquals(Reply(null), flutter.call("launchUrl", mapOf("url" to "https://example.com/map")))
        // The last activity started is the one for the URL.
        val started = generateSequence { shadowOf(flutter.activity).nextStartedActivity }.last()
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/map"), started.data)
    }

    @Test
    fun startService() {
        val args = mapOf("action" to "com.music.PLAY", "packageName" to "com.music", "className" to "com.music.PlayerService")
        // com.music is shown in no view yet, so no service is started.
        assertEquals(Reply(false), flutter.call("startService", args))
        assertNull(shadowOf(flutter.activity).nextStartedService)
        val view = mapOf("id" to 1, "viewType" to "app", "width" to 400, "height" to 300, "direction" to 0, "scale" to 1.0)
        // A view has to exist before an app can be launched into it.
        flutter.call("create", view, "com.example.car_launcher/DisplayViews")
        flutter.call("launchAppInView", mapOf("viewId" to 1, "packageName" to "com.music", "scalingFactor" to 1.5))
        // com.music is now shown in view 1, so its service starts.
        assertEquals(Reply(true), flutter.call("startService", args))
        assertTrue(Intent("com.music.PLAY").setClassName("com.music", "com.music.PlayerService")
            .filterEquals(shadowOf(flutter.activity).nextStartedService))
        // A missing packageName gives error code 1.
        assertEquals("1", flutter.call("startService", args - "packageName").errorCode)
    }
}
