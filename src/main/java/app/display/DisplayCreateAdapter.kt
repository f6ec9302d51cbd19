/*
 * Forwards view id, package name and started flag to the messenger's sendStatus, always passing
 * false last.
 */
package app.display

class DisplayCreateAdapter(private val manager: MirrorDisplayManager) : (Int, String, Boolean) -> Unit {
    override fun invoke(viewId: Int, packageName: String, appStarted: Boolean) {
        manager.messenger.sendStatus(viewId, packageName, appStarted, false)
    }

}
