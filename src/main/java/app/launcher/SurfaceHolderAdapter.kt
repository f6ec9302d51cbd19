/*
 * Passes the view on to SurfaceCallbackBase and keeps kind, which none of the handlers here reads.
 */
package app.launcher

import android.view.SurfaceHolder
import app.input.OverlaySurfaceView
import app.surface.SurfaceCallbackBase

/** Surface callbacks that ignore every surface event. */
class SurfaceHolderAdapter(view: OverlaySurfaceView, private val kind: Int) : SurfaceCallbackBase(view) {
    override fun onSurfaceCreated(holder: SurfaceHolder) {
    }

    override fun onSurfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun onSurfaceChanged(holder: SurfaceHolder) {
    }
}
