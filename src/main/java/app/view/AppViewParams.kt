package app.view

/**
 * The size and scaling an AppView is created with; viewId keys the view in the registry.
 */
data class AppViewParams(
    val viewId: Int,
    val logicalWidth: Double,
    val logicalHeight: Double,
    val scalingFactor: Double,
)
