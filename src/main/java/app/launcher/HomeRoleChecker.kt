/*
 * Checks and requests the home role for the activity's package, counting a device without that
 * role as already holding it.
 */
package app.launcher

import android.app.role.RoleManager
import android.content.Context
import com.example.car_launcher.MainActivity

class HomeRoleChecker(private val activity: MainActivity) : app.view.HomeRoleProvider {
    override fun isHomeRoleHeld(): Boolean {
            val rm = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
            return if (rm.isRoleAvailable(RoleManager.ROLE_HOME)) {
                rm.isRoleHeld(RoleManager.ROLE_HOME)
            } else {
                true
            }
        }

    override fun requestHomeRole() {
        val rm = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        // Requested only when the role exists and is not already held.
        if (rm.isRoleAvailable(RoleManager.ROLE_HOME) && !rm.isRoleHeld(RoleManager.ROLE_HOME)) {
            // Asks for this package and the activity's user; the result reaches RoleCallback(0) on
            // the main executor.
            rm.addRoleHolderAsUser(
                RoleManager.ROLE_HOME,
                activity.packageName,
                0,
                activity.user,
                activity.mainExecutor,
                RoleCallback(0),
            )
        }
    }
}
