package app.display

/**
 * Hands display creation from the registry on to the messenger, always with the last dispatch flag
 * set to false.
 */
class DisplayCreateAdapter(private val manager: MirrorDisplayManager) : (Int, String, Boolean) -> Unit {
    override fun invoke(displayId: Int, packageName: String, touchable: Boolean) {
        manager.messenger.sendStatus(displayId, packageName, touchable, false)
    }

}
