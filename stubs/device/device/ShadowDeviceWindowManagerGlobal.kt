// Device stand-in (Robolectric shadow, registered for every run): the window manager service
// (IWindowManager), which Robolectric leaves empty. On top of Robolectric's own WindowManagerGlobal
// shadow, a density forced on a display (setForcedDisplayDensityForUser) becomes that display's
// density; every other member answers as Robolectric's service.
package device

import android.view.IWindowManager
import android.view.WindowManagerGlobal
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowWindowManagerGlobal
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

@Implements(value = WindowManagerGlobal::class, isInAndroidSdk = false)
class ShadowDeviceWindowManagerGlobal : ShadowWindowManagerGlobal() {
    companion object {
        /** The density forced on each display, by display id. */
        private val forcedDensities = HashMap<Int, Int>()
        private var service: IWindowManager? = null
        private var wrapped: Any? = null

        @JvmStatic
        @Implementation(methodName = "getWindowManagerService")
        fun deviceWindowManager(): IWindowManager {
            perRun.check()
            val robolectric = ShadowWindowManagerGlobal.getWindowManagerService()
            if (robolectric !== wrapped) {
                wrapped = robolectric
                service = Proxy.newProxyInstance(
                    IWindowManager::class.java.classLoader, arrayOf(IWindowManager::class.java)
                ) { _, method, args ->
                    when (method.name) {
                        "setForcedDisplayDensityForUser" -> setDensity(args[0] as Int, args[1] as Int)
                        else -> try {
                            method.invoke(robolectric, *(args ?: emptyArray()))
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                    }
                } as IWindowManager
            }
            return service!!
        }

        /** The density forced on the display, or null. */
        @JvmStatic
        fun forcedDensity(displayId: Int): Int? = perRun.check().let { forcedDensities[displayId] }

        /**
         * The user id (third argument) is ignored, so the density holds for every user, where
         * Android keeps it per user.
         */
        private fun setDensity(displayId: Int, density: Int): Any? {
            forcedDensities[displayId] = density
            ShadowDisplayManager.changeDisplay(displayId, "+${density}dpi")
            return null
        }

        private val perRun = PerRun {
            forcedDensities.clear()
            service = null
            wrapped = null
        }
    }
}
