package app.core

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInstaller
import android.content.pm.PackageInstaller.SessionInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.UserHandle
import android.text.TextUtils
import app.icon.IconCache
import com.example.car_launcher.MainActivity
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Reports install sessions started by other installers to the EventSink as maps.
 */
class PackageSessionMonitor(
    private val activity: MainActivity,
    private val iconCache: IconCache,
) : PackageInstaller.SessionCallback(), ServiceCallback {

    private val installer = activity.packageManager.packageInstaller

    /**
     * Caches the allow decision per installer package name, so each installer is looked up once.
     */
    private val installerAllowed = ConcurrentHashMap<String, Boolean>()

    /**
     * Session IDs whose icon was already sent. This set is never cleared.
     */
    private val iconSentSessions = LinkedHashSet<Int>()

    /**
     * The last package and label seen per tracked session, kept because onFinished reads nothing
     * from the installer.
     */
    private val sessionLabels = LinkedHashMap<Int, PackageInstallKey>()

    var callback: EventSink? = null

    override fun onListen(o: Any?, callback: EventSink) {
        this.callback = callback
    }

    fun reportSessions(map: Map<Int, String>) {
        map.entries.forEach { (i, value) ->
            val session = filterSession(installer.getSessionInfo(i))
            // Sessions that are gone, filtered out or inactive are reported as finished, with
            // progress 1 and status UNKNOWN.
            if (session?.appPackageName == null || !session.active) {
                dispatchEvent(AppRecord(i, SessionEvent.FINISHED, value, null, null, 1.0f, InstallStatus.UNKNOWN))
            } else {
                val bitmap = extractIcon(session)
                dispatchEvent(AppRecord(i, SessionEvent.PROGRESS_CHANGED, value, session.appLabel?.toString(), bitmap?.let { iconCache.encode(it) }, session.progress, InstallStatus.INSTALLING))
            }
        }
    }

    fun refresh() {
        for (allSession in installer.allSessions) {
            // Reports only sessions not yet tracked, through the same path as onCreated.
            if (!sessionLabels.containsKey(allSession.sessionId) && filterSession(allSession) != null) {
                onCreated(allSession.sessionId)
            }
        }
    }

    fun getLaunchableAppInfo(str: String?, i: Int, userHandle: UserHandle): ApplicationInfo? {
        if (str == null) return null
        return try {
            val applicationInfo = activity.getSystemService(LauncherApps::class.java)!!.getApplicationInfo(str, i, userHandle)
            // Returns info only when that flag bit is set and the app is enabled. An unknown
            // package gives null.
            if ((8388608 and applicationInfo.flags) != 0 && applicationInfo.enabled) applicationInfo else null
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override fun onActiveChanged(sessionId: Int, active: Boolean) {
    }

    override fun onBadgingChanged(sessionId: Int) {
        val session = filterSession(installer.getSessionInfo(sessionId)) ?: return
        sessionLabels[sessionId] = PackageInstallKey(session.appPackageName, session.appLabel)
        val bitmap = extractIcon(session)
        dispatchEvent(AppRecord(sessionId, SessionEvent.BADGING_CHANGED, session.appPackageName, session.appLabel, bitmap?.let { iconCache.encode(it) }, session.progress, InstallStatus.INSTALLING))
    }

    override fun onCreated(sessionId: Int) {
        val session = filterSession(installer.getSessionInfo(sessionId)) ?: return
        sessionLabels[sessionId] = PackageInstallKey(session.appPackageName, session.appLabel)
        val bitmap = extractIcon(session)
        dispatchEvent(AppRecord(sessionId, SessionEvent.CREATED, session.appPackageName, session.appLabel, bitmap?.let { iconCache.encode(it) }, session.progress, InstallStatus.INSTALLING))
    }

    override fun onFinished(sessionId: Int, success: Boolean) {
        // Sessions that were never tracked are ignored. Removing the entry after sending drops a
        // repeated finish.
        val label = sessionLabels[sessionId] ?: return
        dispatchEvent(AppRecord(sessionId, SessionEvent.FINISHED, label.packageName, label.label, null, 1.0f, if (success) InstallStatus.INSTALLED else InstallStatus.FAILED))
        sessionLabels.remove(sessionId)
    }

    override fun onProgressChanged(sessionId: Int, progress: Float) {
        val session = filterSession(installer.getSessionInfo(sessionId)) ?: return
        sessionLabels[sessionId] = PackageInstallKey(session.appPackageName, session.appLabel)
        // Progress events never carry an icon.
        dispatchEvent(AppRecord(sessionId, SessionEvent.PROGRESS_CHANGED, session.appPackageName, session.appLabel, null, progress, InstallStatus.INSTALLING))
    }

    override fun onCancel() {
        callback = null
    }

    fun dispatchEvent(record: AppRecord) {
        // Enums are sent as ordinals, so reordering SessionEvent or InstallStatus changes the
        // values the receiver sees.
        callback?.send(mapOf("sessionId" to record.sessionId, "type" to record.eventType.ordinal, "packageName" to record.packageName, "label" to record.label?.toString(), "icon" to record.iconBytes, "progress" to record.progress, "status" to record.status.ordinal))
    }

    fun extractIcon(sessionInfo: SessionInfo): Bitmap? {
        // Icons are sent only for user-initiated installs that have both an icon and a non-empty
        // label.
        if (filterSession(sessionInfo) == null || sessionInfo.installReason != PackageManager.INSTALL_REASON_USER || sessionInfo.appIcon == null || sessionInfo.appLabel.isNullOrEmpty()) {
            return null
        }
        val iconSet = iconSentSessions
        // Sends an icon at most once per session, and none while the package already resolves
        // through getLaunchableAppInfo.
        if (iconSet.contains(sessionInfo.sessionId) || getLaunchableAppInfo(sessionInfo.appPackageName, 0, sessionInfo.user) != null) {
            return null
        }
        iconSet.add(sessionInfo.sessionId)
        return sessionInfo.appIcon
    }

    fun filterSession(sessionInfo: SessionInfo?): SessionInfo? {
        if (sessionInfo == null) return null
        val installerPackageName = sessionInfo.installerPackageName ?: return null
        val str = sessionInfo.appPackageName ?: return null
        // Skips sessions where this app is the target or the installer.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(installerPackageName) || str == activity.packageName || installerPackageName == activity.packageName) return null
        val mainIntent = activity.getSystemService(LauncherApps::class.java)!!.getActivityList(str, activity.user).takeUnless { it.isNullOrEmpty() }?.let { list -> Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(list[0].componentName) }
        // Skips a package with no launcher activity that already resolves through
        // getLaunchableAppInfo.
        if (mainIntent == null && getLaunchableAppInfo(str, 0, sessionInfo.user) != null) return null
        if (!installerAllowed.containsKey(installerPackageName)) {
            // An installer is allowed only if it resolves with flags 1. The result is cached,
            // including false.
            installerAllowed[installerPackageName] = getLaunchableAppInfo(installerPackageName, 1, sessionInfo.user) != null
        }
        val bool: Boolean? = installerAllowed[installerPackageName]
        if (bool == null || !bool) return null
        return sessionInfo
    }
}
