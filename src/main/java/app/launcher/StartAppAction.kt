/*
 * A callback with the viewId, displayId, packageName shape used by AppView.attachPackage. It sets
 * the view's scaling factor first and then launches the package on the display through the
 * delegate. type picks the delegate's expected class: 0 AppHost, 1 MultiDisplayLauncher, 2
 * LauncherController, any other LauncherDisplayManager.
 */
package app.launcher

import app.garvemex.LauncherController
import app.garvemex.control.LauncherDisplayManager
import app.device.MultiDisplayLauncher
import app.view.AppView
import app.view.DisplayRegistry

class StartAppAction(val target: AppView, val scale: Double, val delegate: DisplayRegistry, val type: Int) :
    (Any, Any, Any) -> Any {
    override fun invoke(rawViewId: Any, rawDisplayId: Any, rawPackageName: Any): Any {
        // These casts sit outside the try, so wrongly typed arguments raise a ClassCastException
        // directly.
        val viewId = rawViewId as Int
        val displayId = rawDisplayId as Int
        val pkg = rawPackageName as String
        // Set before launching so that, on AppViewImpl, the display density is already forced when
        // the app starts.
        target.scalingFactor = scale
        try {
            when (type) {
                0 -> (delegate as AppHost).startAppOnDisplay(displayId, pkg)
                1 -> (delegate as MultiDisplayLauncher).launchAppOnDisplay(displayId, pkg)
                2 -> (delegate as LauncherController).launchOnDisplay(displayId, pkg)
                else -> (delegate as LauncherDisplayManager).startAppOnDisplay(displayId, pkg)
            }
        } catch (e: Exception) {
            throw RuntimeException("startAppOnView $viewId $displayId $pkg: $e")
        }
        return Unit
    }
}
