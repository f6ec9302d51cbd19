// Device stand-in (Robolectric shadow, registered for every run): the display id of a MotionEvent,
// which Robolectric's own MotionEvent shadow drops. setDisplayId keeps it and getDisplayId reads it
// back, so an event retargeted at a display is delivered there.
package device

import android.view.MotionEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMotionEvent

@Implements(MotionEvent::class)
class ShadowDeviceMotionEvent : ShadowMotionEvent() {
    companion object {
        /** By native event. */
        private val displayIds = HashMap<Long, Int>()

        @JvmStatic
        @Implementation
        fun nativeSetDisplayId(nativePtr: Long, displayId: Int) {
            displayIds[nativePtr] = displayId
        }

        @JvmStatic
        @Implementation
        fun nativeGetDisplayId(nativePtr: Long): Int = displayIds[nativePtr] ?: 0
    }
}
