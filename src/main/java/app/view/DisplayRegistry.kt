package app.view

import com.example.car_launcher.MainActivity

/**
 * Keeps the registered AppViews by view id and by display id; each API level's subclass tracks the
 * tasks on those displays and launches apps onto them.
 */
abstract class DisplayRegistry(val activity: MainActivity) {
    /**
     * Receives (viewId, packageName, appStarted) whenever a view's display shows another package.
     */
    var createAdapter: ((Int, String, Boolean) -> Unit)? = null
    /**
     * Must stay in step with appViewsByDisplayId: a view is in both maps or in neither.
     */
    val appViews = HashMap<Int, AppView>()
    val appViewsByDisplayId = HashMap<Int, AppView>()

    fun getView(viewId: Int): AppView? = appViews[viewId]

    fun getViewForDisplay(displayId: Int): AppView? = appViewsByDisplayId[displayId]

    fun notifyPackageChanged(viewId: Int, packageName: String, appStarted: Boolean) {
        // With no adapter set, the change is dropped.
        createAdapter?.invoke(viewId, packageName, appStarted)
    }

    /**
     * An override must call super so that both maps are cleared.
     */
    open fun removeDisplay(viewId: Int) {
        // An unknown view id leaves both maps untouched.
        appViews.remove(viewId)?.let { appViewsByDisplayId.remove(it.displayId) }
    }

    abstract fun register()

    abstract fun unregister()

    /**
     * True when the package's task is visible on a display that has a view.
     */
    abstract fun isAppVisible(packageName: String): Boolean

    /**
     * Launches the package in the view with the given scaling.
     */
    abstract fun launchAppInView(viewId: Int, packageName: String, scalingFactor: Double)

    /**
     * Launches the package on the default display.
     */
    abstract fun launchApp(packageName: String)
}
