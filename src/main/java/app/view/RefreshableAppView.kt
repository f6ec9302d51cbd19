package app.view

/**
 * An AppView that must redraw its content after the app shown on its display changes.
 */
interface RefreshableAppView {
    /**
     * Call after the app shown on the view's display changes.
     */
    fun refresh()
}
