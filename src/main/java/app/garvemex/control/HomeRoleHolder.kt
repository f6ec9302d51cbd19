/*
 * Checks and requests the home role for the activity's own package through RoleManager.
 */
package app.garvemex.control

import android.app.role.RoleManager
import android.content.Context
import app.view.HomeRoleProvider
import app.launcher.RoleCallback
import com.example.car_launcher.MainActivity

class HomeRoleHolder(private val activity: MainActivity) : HomeRoleProvider {
    override fun isHomeRoleHeld(): Boolean {
        val roleManager = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        // A device where the home role is unavailable reports true.
        return if (!roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
            true
        } else {
            roleManager.isRoleHeld(RoleManager.ROLE_HOME)
        }
    }

    override fun requestHomeRole() {
        val context: Context = activity
        val roleManager = context.getSystemService(Context.ROLE_SERVICE) as RoleManager

        // Nothing is requested when the role is unavailable or already held; otherwise the result
        // goes to a RoleCallback on the activity's main executor.
        if (roleManager.isRoleAvailable(RoleManager.ROLE_HOME) && !roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
            val callback = RoleCallback(3)
            roleManager.addRoleHolderAsUser(
                RoleManager.ROLE_HOME,
                context.packageName,
                0,
                context.user,
                context.mainExecutor,
                callback
            )
        }
    }
}
