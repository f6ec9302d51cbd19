/*
 * Checks and requests the system home role for the launcher activity through RoleManager.
 */
package app.device

import android.app.role.RoleManager
import android.content.Context
import app.launcher.RoleCallback
import app.view.HomeRoleProvider
import com.example.car_launcher.MainActivity

class HomeRoleManager(private val activity: MainActivity) : HomeRoleProvider {
    /**
     * Reports true when the home role is unavailable on the device, so callers do not go on to
     * request it.
     */
    override fun isHomeRoleHeld(): Boolean {
        val roleManager =
            activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        if (!roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) return true
        return roleManager.isRoleHeld(RoleManager.ROLE_HOME)
    }

    /**
     * Returns early when the role is unavailable or already held; otherwise asks for this package
     * to become holder for the activity's user, with flags 0 and RoleCallback(1) run on the main
     * executor.
     */
    override fun requestHomeRole() {
        val context = activity

        val roleManager = context.getSystemService(Context.ROLE_SERVICE) as RoleManager
        if (!roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) return
        if (roleManager.isRoleHeld(RoleManager.ROLE_HOME)) return

        roleManager.addRoleHolderAsUser(
            RoleManager.ROLE_HOME,
            context.getPackageName(),
            0,
            context.getUser(),
            context.getMainExecutor(),
            RoleCallback(1)
        )
    }
}
