// Device stand-in (Robolectric shadow, registered for every run): input injection, which Robolectric's
// own InputManager shadow accepts and drops. Each injected key or motion event is kept (a copy) per
// display, in order, as the display would receive it.
package device

import android.hardware.input.InputManager
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputManager

/**
 * Ignores mode and always returns true, where Android's injection can wait according to mode or
 * fail.
 */
@Implements(InputManager::class)
class ShadowDeviceInputManager : ShadowInputManager() {
    @Implementation
    override fun injectInputEvent(event: InputEvent, mode: Int): Boolean {
        perRun.check()
        val copy = if (event is KeyEvent) KeyEvent(event) else MotionEvent.obtain(event as MotionEvent).also { it.displayId = event.displayId }
        injected.getOrPut(event.displayId) { ArrayList() }.add(copy)
        return true
    }

    companion object {
        private val injected = HashMap<Int, MutableList<InputEvent>>()

        /** The events injected into the display, oldest first. */
        @JvmStatic
        fun injectedEvents(displayId: Int): List<InputEvent> = perRun.check().let { injected[displayId].orEmpty() }

        private val perRun = PerRun { injected.clear() }
    }
}
