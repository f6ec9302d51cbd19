package app.view

/**
 * The home role as each SDK family reads and requests it.
 */
interface HomeRoleProvider {
    fun isHomeRoleHeld(): Boolean
    /**
     * No result is returned; call isHomeRoleHeld again afterwards.
     */
    fun requestHomeRole()
}
