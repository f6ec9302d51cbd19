/*
 * Reports whether the activity's package holds the home role and asks RoleManager to grant it when
 * it does not.
 */
package app.garvemex

import android.app.role.RoleManager
import android.content.Context
import app.launcher.RoleCallback
import app.view.HomeRoleProvider
import com.example.car_launcher.MainActivity

class HomeRoleChecker(private val activity: MainActivity) : HomeRoleProvider {

    override fun isHomeRoleHeld(): Boolean {
        val rm = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        // When the device has no home role at all it counts as held, so callers never try to
        // request it.
        if (!rm.isRoleAvailable(RoleManager.ROLE_HOME)) return true
        return rm.isRoleHeld(RoleManager.ROLE_HOME)
    }

    override fun requestHomeRole() {
        val rm = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        // Requests only when the role exists and is not yet held; the outcome is delivered to
        // RoleCallback(2) on the main executor.
        if (rm.isRoleAvailable(RoleManager.ROLE_HOME) &&
            !rm.isRoleHeld(RoleManager.ROLE_HOME)
        ) {
            rm.addRoleHolderAsUser(
                RoleManager.ROLE_HOME,
                activity.packageName,
                0,
                activity.user,
                activity.mainExecutor,
                RoleCallback(2)
            )
        }
    }
}
