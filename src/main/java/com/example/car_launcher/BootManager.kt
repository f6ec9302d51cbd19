package com.example.car_launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.UserManager

import app.core.EarlyBootAction
import app.core.EventSink

/**
 * Boot state for the front end, on two streams. The primary stream gets true once the user is
 * unlocked. The secondary stream is the early boot signal: when early boot passes with no listener,
 * a flag in device protected storage keeps it until a listener comes.
 */
class BootManager {
    private var unlockReceiver: BroadcastReceiver? = null
    private var launched = false

    /**
     * Registers, once, for the user unlock that may come after the activity has started.
     */
    fun prepare(activity: MainActivity) {
        // Only the first call registers, so the receiver is never registered twice.
        if (unlockReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The unlock state is checked again here, so a report is sent only while the user
                // is unlocked.
                startPrimary(context)
            }
        }
        unlockReceiver = receiver
        // The receiver is registered on the application context, not on the activity.
        activity.applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
    }

    /**
     * The first start of the activity means early boot has passed; it is signalled once.
     */
    fun launch(activity: MainActivity) {
        if (launched) return
        // The flag is set before the action runs, so a call made during it returns at once.
        launched = true
        // Kind 0 works through the device protected preferences, which can be read before unlock.
        EarlyBootAction(0, preferences(activity)).invoke()
    }

    companion object {
        @JvmField
        var primaryEventSink: EventSink? = null

        @JvmField
        var secondaryEventSink: EventSink? = null

        /**
         * The same sink as secondaryEventSink, under another name.
         */
        val earlyBootChannel: EventSink?
            get() = secondaryEventSink

        @JvmStatic
        fun startPrimary(ctx: Context) {
            // Before unlock nothing is sent. The unlock receiver calls this again later.
            if (ctx.getSystemService(UserManager::class.java)!!.isUserUnlocked) {
                EarlyBootAction(1, { value: Any? -> primaryEventSink?.send(value) }).invoke()
            }
        }

        @JvmStatic
        fun startSecondary(ctx: Context) {
            val preferences = preferences(ctx)
            // The flag is stored when early boot passed with no listener. Now that a listener has
            // come, the signal is sent.
            if (preferences.getBoolean("earlyBootCompleted", false)) {
                EarlyBootAction(0, preferences).invoke()
            }
        }

        /**
         * Device protected storage, so the flag can be read and written before the user unlocks.
         */
        private fun preferences(ctx: Context): SharedPreferences =
            ctx.createDeviceProtectedStorageContext()
                .getSharedPreferences("mainActivity", Context.MODE_PRIVATE)
    }
}
