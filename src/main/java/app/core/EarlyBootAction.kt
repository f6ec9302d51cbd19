/*
 * For kind 0, arg is a SharedPreferences. If BootManager's early boot channel is present, the
 * earlyBootCompleted flag is removed and null is sent on the channel; otherwise the flag is stored
 * as true. Other kinds call arg as a function with true.
 */
package app.core

import android.content.SharedPreferences

import com.example.car_launcher.BootManager

class EarlyBootAction(val kind: Int, val arg: Any) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val channel = BootManager.earlyBootChannel
                if (channel != null) {
                    (arg as SharedPreferences).edit().remove("earlyBootCompleted").apply()
                    BootManager.earlyBootChannel!!.send(null)
                } else {
                    (arg as SharedPreferences).edit().putBoolean("earlyBootCompleted", true).apply()
                }
            }
            else -> {
                (arg as (Any?) -> Unit).invoke(true)
            }
        }
        return Unit
    }
}
