// Device stand-in (Robolectric shadows, registered for every run): the package side of the device that
// Robolectric leaves unconnected. LauncherApps answers from the package manager, as the launcher apps
// service does; IPackageManager.deletePackageVersioned removes the package and tells the observer; a
// committed installer session is checked as an APK, installed, and its status sent to the session's
// receiver from another thread, as the installer service does. DevicePackages installs apps with a
// launcher activity and broadcasts each change as the package manager does.
package device

import android.app.ActivityThread
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDeleteObserver2
import android.content.pm.IPackageManager
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.VersionedPackage
import android.net.Uri
import android.os.UserHandle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityThread
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

object DevicePackages {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Installs packageName with one launcher activity, as an update when it is already installed. */
    @JvmStatic
    fun installApp(packageName: String, label: String, lastUpdateTime: Long, system: Boolean = false) {
        val appInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            flags = ApplicationInfo.FLAG_INSTALLED or (if (system) ApplicationInfo.FLAG_SYSTEM else 0)
            icon = android.R.drawable.sym_def_app_icon
            iconRes = icon
        }
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.MainActivity"
            applicationInfo = appInfo
            exported = true
        }
        install(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = appInfo
            this.lastUpdateTime = lastUpdateTime
        })
        shadowOf(app.packageManager).addOrUpdateActivity(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName(packageName, activity.name),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Installs info; an update is broadcast as a replacing removal and add. */
    @JvmStatic
    fun install(info: PackageInfo) {
        val replacing = installed(info.packageName)
        shadowOf(app.packageManager).installPackage(info)
        // Only REMOVED and ADDED are sent, and neither carries EXTRA_UID. A device also sends
        // ACTION_PACKAGE_REPLACED for an update and puts the uid in each of these broadcasts.
        if (replacing) app.sendBroadcast(changed(Intent.ACTION_PACKAGE_REMOVED, info.packageName, true))
        app.sendBroadcast(changed(Intent.ACTION_PACKAGE_ADDED, info.packageName, replacing))
    }

    /** Removes packageName; false if it is not installed. */
    @JvmStatic
    fun delete(packageName: String): Boolean {
        if (!installed(packageName)) return false
        shadowOf(app.packageManager).deletePackage(packageName)
        app.sendBroadcast(changed(Intent.ACTION_PACKAGE_REMOVED, packageName, false))
        return true
    }

    private fun installed(packageName: String) =
        try { app.packageManager.getPackageInfo(packageName, 0); true } catch (e: PackageManager.NameNotFoundException) { false }

    private fun changed(action: String, packageName: String, replacing: Boolean) =
        Intent(action, Uri.fromParts("package", packageName, null)).putExtra(Intent.EXTRA_REPLACING, replacing)
}

@Implements(LauncherApps::class)
class ShadowDeviceLauncherApps : ShadowLauncherApps() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Implementation
    override fun getActivityList(packageName: String?, user: UserHandle): List<LauncherActivityInfo> {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
        return super.getActivityList(packageName, user) + app.packageManager.queryIntentActivities(main, 0).map {
            ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java, from(Context::class.java, app),
                from(LauncherActivityInfoInternal::class.java,
                    LauncherActivityInfoInternal(it.activityInfo, IncrementalStatesInfo(false, 1f, 0), user)))
        }
    }

    @Implementation
    override fun getApplicationInfo(packageName: String, flags: Int, user: UserHandle): ApplicationInfo =
        try {
            super.getApplicationInfo(packageName, flags, user)
        } catch (e: PackageManager.NameNotFoundException) {
            app.packageManager.getApplicationInfo(packageName, flags)
        }
}

@Implements(value = ActivityThread::class, isInAndroidSdk = false)
class ShadowDeviceActivityThread : ShadowActivityThread() {
    companion object {
        @JvmStatic
        @Implementation
        fun getPackageManager(): IPackageManager {
            val robolectric = ShadowActivityThread.getPackageManager()
            return Proxy.newProxyInstance(IPackageManager::class.java.classLoader, arrayOf(IPackageManager::class.java)) { _, method, args ->
                if (method.name == "deletePackageVersioned") {
                    // The join makes the observer hear the result before this call returns,
                    // whereas a device answers the observer after deletePackageVersioned has
                    // returned. The version code, user id and flags are ignored.
                    val packageName = (args[0] as VersionedPackage).packageName
                    // The package manager deletes on its own thread and tells the observer from there.
                    Thread {
                        val code = if (DevicePackages.delete(packageName)) PackageManager.DELETE_SUCCEEDED
                        else PackageManager.DELETE_FAILED_INTERNAL_ERROR
                        (args[1] as IPackageDeleteObserver2).onPackageDeleted(packageName, code, null)
                    }.apply { start(); join() }
                    null
                } else try {
                    method.invoke(robolectric, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            } as IPackageManager
        }
    }
}

@Implements(PackageInstaller.Session::class)
class ShadowDeviceInstallerSession : ShadowPackageInstaller.ShadowSession() {
    private val written = ByteArrayOutputStream()

    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream =
        object : FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
            override fun write(b: Int) {
                written.write(b)
                out.write(b)
            }
        }

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        val app = RuntimeEnvironment.getApplication()
        val sessionId = ReflectionHelpers.getField<Int>(this, "sessionId")
        if (app.packageManager.packageInstaller.getSessionInfo(sessionId) == null) {
            throw SecurityException("Session $sessionId was abandoned")
        }
        val apk = File.createTempFile("session", ".apk").apply { writeBytes(written.toByteArray()); deleteOnExit() }
        val info = app.packageManager.getPackageArchiveInfo(apk.path, 0)
        val status = Intent()
        if (info == null) {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "Failed to parse the APK")
            shadowOf(app.packageManager.packageInstaller).setSessionFails(sessionId)
        } else {
            super.commit(statusReceiver)
            info.lastUpdateTime = System.currentTimeMillis()
            DevicePackages.install(info)
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName)
        }
        // The installer answers from its own thread, while the committing thread may be waiting.
        Thread { statusReceiver.target.send(0, status, null, null, null, null, null) }.start()
    }
}
