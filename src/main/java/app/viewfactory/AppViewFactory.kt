package app.viewfactory

import app.device.AppViewImpl
import app.garvemex.VirtualDisplayHost
import app.garvemex.control.VirtualDisplayView
import app.view.AppView
import app.view.AppViewParams
import com.example.car_launcher.MainActivity

/**
 * Builds the AppView of one API level: kind 2 for 29, 3 for 30, 4 for 31 and 32, 5 for 33.
 */
class AppViewFactory(private val activity: MainActivity, private val kind: Int) {
    fun createView(params: AppViewParams): AppView {
        return when (kind) {
            // Qualified because the imported AppView interface has the same simple name.
            2 -> app.launcher.AppView(activity, params)
            3 -> AppViewImpl(activity, params)
            4 -> VirtualDisplayHost(activity, params)
            else -> VirtualDisplayView(activity, params)
        }
    }
}
