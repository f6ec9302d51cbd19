// Device stand-in (Robolectric shadow, registered for every run): the surface of a SurfaceView, which
// Robolectric's own shadow never creates. As on a device, a SurfaceView that is attached, shown and
// laid out with a size gets a surface (with its SurfaceControl) and its holder's callbacks are told
// surfaceCreated and surfaceChanged; a new size is surfaceChanged; hidden or detached, the surface is
// destroyed (surfaceDestroyed) and a later show creates a new one.
package device

import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.util.ReflectionHelpers

@Implements(SurfaceView::class)
class ShadowDeviceSurfaceView : ShadowSurfaceView() {
    private val holder = DeviceSurfaceHolder()
    private var listening = false

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder

    @Implementation
    override fun onAttachedToWindow() {
        if (listening) return
        listening = true
        val update = { holder.update(realView as SurfaceView) }
        realView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { update() })
        realView.viewTreeObserver.addOnPreDrawListener { update(); true }
        realView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = update()
            override fun onViewDetachedFromWindow(v: View) = update()
        })
    }

    /** The holder of the view's surface: a real Surface while the view may show one. */
    class DeviceSurfaceHolder : FakeSurfaceHolder() {
        private var surface: Surface? = null
        private var frame = Rect()
        private var format = PixelFormat.OPAQUE

        override fun getSurface(): Surface? = surface

        override fun getSurfaceFrame(): Rect = Rect(frame)

        override fun setFormat(format: Int) {
            super.setFormat(format)
            this.format = format
        }

        fun update(view: SurfaceView) {
            val wanted = view.isAttachedToWindow && view.isShown && view.width > 0 && view.height > 0
            val current = surface
            when {
                wanted && current == null -> {
                    val control = SurfaceControl.Builder().setName(view.toString()).setBufferSize(view.width, view.height).build()
                    ReflectionHelpers.setField(view, "mSurfaceControl", control)
                    // The surface sits on a detached SurfaceTexture, so nothing drawn on it
                    // reaches a screen, as it would on Android.
                    surface = Surface(SurfaceTexture(false))
                    frame = Rect(0, 0, view.width, view.height)
                    callbacks.toList().forEach { it.surfaceCreated(this) }
                    callbacks.toList().forEach { it.surfaceChanged(this, format, view.width, view.height) }
                }
                wanted && (frame.width() != view.width || frame.height() != view.height) -> {
                    frame = Rect(0, 0, view.width, view.height)
                    callbacks.toList().forEach { it.surfaceChanged(this, format, view.width, view.height) }
                }
                !wanted && current != null -> {
                    callbacks.toList().forEach { it.surfaceDestroyed(this) }
                    surface = null
                    current.release()
                }
            }
        }
    }
}
