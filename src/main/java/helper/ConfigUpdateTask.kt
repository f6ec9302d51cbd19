package helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.util.TypedValue

/**
 * Kind 0 installs the splash screen before the activity's super.onCreate (StartupTask does it from
 * SDK 31 on). Kind 1 reads and toggles Wi-Fi.
 */
open class ConfigUpdateTask(val activity: Activity, val kind: Int) {
    /**
     * Moves the activity from its splash theme to the theme its postSplashScreenTheme attribute
     * names, if the theme sets one.
     */
    open fun install() {
        // getIdentifier returns 0 when the theme has no such attribute.
        val attr = activity.resources.getIdentifier("postSplashScreenTheme", "attr", activity.packageName)
        val value = TypedValue()
        // resolveAttribute follows references here. A resourceId of 0 means the value names no
        // theme, so the current theme is kept.
        if (attr != 0 && activity.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId)
        }
    }

    /**
     * The !! throws when the system has no WifiManager, so call isSupported first.
     */
    fun isEnabled(): Boolean = activity.getSystemService(WifiManager::class.java)!!.isWifiEnabled

    /**
     * False when the system refuses the change; from SDK 29 only system apps may make it.
     */
    fun setEnabled(enabled: Boolean): Boolean =
        activity.getSystemService(WifiManager::class.java)!!.setWifiEnabled(enabled)

    companion object {
        // Wi-Fi needs both the WifiManager service and the Wi-Fi system feature.
        @JvmStatic
        fun isSupported(context: Context): Boolean =
            context.getSystemService(WifiManager::class.java) != null &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
    }
}
