// Device stand-in (Robolectric shadow, registered for every run): the role service's
// addRoleHolderAsUser, which Robolectric's RoleManager shadow leaves to an empty service. Adding a
// holder to an available role makes that package hold it for the user and reports true to the
// callback on its executor; a role the device does not have reports false.
package device

import android.app.role.RoleManager
import android.os.UserHandle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowRoleManager
import java.util.concurrent.Executor
import java.util.function.Consumer

@Implements(RoleManager::class)
class ShadowDeviceRoleManager : ShadowRoleManager() {
    @Implementation
    fun addRoleHolderAsUser(
        roleName: String,
        packageName: String,
        flags: Int,
        user: UserHandle,
        executor: Executor,
        callback: Consumer<Boolean>,
    ) {
        // Ignores flags and accepts any package, where Android checks that the holder qualifies.
        val available = isRoleAvailable(roleName)
        if (available) addRoleHolder(roleName, packageName, user)
        executor.execute { callback.accept(available) }
    }
}
