/*
 * Records a view in the registry under both the given id and the view's own displayId, then
 * invokes the hotspot callback with -1; a view whose displayId is -1 is rejected with
 * IllegalStateException.
 */
package app.display

import app.core.HotspotCallback
import app.view.AppView

class DisplayRegistrar(
    private val manager: MirrorDisplayManager, private val hotspotCallback: HotspotCallback
) : (Int, AppView) -> Unit {
    override fun invoke(displayId: Int, appView: AppView) {
        if (appView.displayId == -1) {
            throw IllegalStateException("Try to add invalid display")
        }
        val mgr = manager.displayManager
        mgr.appViews[displayId] = appView
        mgr.appViewsByDisplayId[appView.displayId] = appView
        hotspotCallback.invoke(-1)
    }
}
