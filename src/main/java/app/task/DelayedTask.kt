/*
 * Runs one deferred action chosen by kind, casting payload to the type that branch expects, so a
 * mismatched payload throws ClassCastException. Kind 0 fetches a font, builds an emoji metadata
 * repository and reports success or failure to the loader's callback under its lock. Other kinds
 * advance process lifecycle events, drain a task queue, restart the app, reconnect a media session
 * or forward to payload methods. Any kind not listed treats payload as an InitTask.
 */
package app.task

import android.content.Intent
import android.os.Trace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil

import com.example.car_launcher.MainActivity

import app.core.AppManager
import app.core.SessionController
import app.emoji.MetadataRepo
import app.queue.TaskHost
import app.startup.InitTask
import app.emoji.MetadataListReader
import app.work.QueuedTask

import io.appmetrica.analytics.impl.e2_2
import io.appmetrica.analytics.impl.i1_2
import io.appmetrica.analytics.impl.n0_2

class DelayedTask(@JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val b = payload as FontRequestMetadataLoader
                // The return exits run entirely, so no font is fetched when no callback is
                // waiting.
                synchronized(b.lock) { if (b.callback == null) return }
                try {
                    val e1 = b.fetchFont()
                    val e2 = e1.resultCode
                    if (e2 == 2) {
                        synchronized(b.lock) {}
                    }
                    // Any non-zero code, including 2, throws into the catch below, which reports
                    // onFailed.
                    if (e2 != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($e2)")
                    }
                    var c: MetadataRepo
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceCompat.createFromFontInfo(b.context, null, arrayOf(e1), 0)
                        val buffer = TypefaceCompatUtil.mmap(b.context, null, e1.uri)
                        // Both the typeface and the mapped file must be present before the
                        // repository is built.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            c = MetadataRepo(typeface, MetadataListReader.fromBuffer(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // during loading; a null callback is skipped.
                    synchronized(b.lock) { 
                        b.callback?.onLoaded(c)
                        Unit
                    }
                    // If onLoaded or cleanUp throws, the catch below runs too, so onFailed and
                    // cleanUp are then called after it.
                    b.cleanUp()
                } catch (t: Throwable) {
                    // Report the failure to the waiting callback
                    synchronized(b.lock) { 
                        b.callback?.onFailed(t)
                        Unit
                    }
                    b.cleanUp()
                }
            }
            // With resumedCounter 0 and startedCounter 1, only ON_PAUSE is sent. With both at 0,
            // ON_PAUSE and then ON_STOP are sent. ON_STOP also needs pauseSent, so this branch
            // stops only after a pause has been recorded.
            1 -> {
                val b = payload as ProcessLifecycleOwner
                val i1 = b.resumedCounter
                val f1 = b.registry
                if (i1 == 0) {
                    b.pauseSent = true
                    f1.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (b.startedCounter == 0 && b.pauseSent) {
                    f1.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    b.stopSent = true
                }
            }
            2 -> {
                val e = payload as io.appmetrica.analytics.impl.e
                e.a()
            }
            3 -> {
                e2_2.a(payload as e2_2)
            }
            4 -> {
                val i1 = payload as i1_2
                i1.e()
            }
            5 -> {
                i1_2.a(payload as Array<Any?>)
            }
            6 -> {
                val n0 = payload as n0_2
                n0.o()
            }
            7 -> {
                val i2 = payload as io.flutter.plugin.platform.i_2
                i2.d(false)
            }
            8 -> {
                val e = payload as TaskHost
                val f = e.pendingTasks
                // Runs the head first and removes it only afterwards. An action that throws
                // therefore stays at the front. An action that sets activeTask halts the drain.
                while (f.isNotEmpty() && e.activeTask == null) {
                    (f[0] as QueuedTask).action.run()
                    f.removeAt(0)
                }
            }
            // Restarts the app's own launch component as a fresh task, then ends the process with
            // status 0. The !! throws when the package has no launch intent.
            9 -> {
                val b = payload as AppManager
                val pm = b.activity.getPackageManager()
                val ctx = b.activity
                val st = pm.getLaunchIntentForPackage(ctx.packageName)!!.component
                ctx.startActivity(Intent.makeRestartActivityTask(st))
                java.lang.Runtime.getRuntime().exit(0)
            }
            // Does the same restart as kind 9, but takes the activity directly as payload.
            10 -> {
                val ctx = payload as MainActivity
                val pm = ctx.getPackageManager()
                ctx.startActivity(Intent.makeRestartActivityTask(pm.getLaunchIntentForPackage(ctx.getPackageName())!!.component))
                java.lang.Runtime.getRuntime().exit(0)
            }
            // Reconnects to packageName unless the current controller reports active playback,
            // which includes the cases with no controller or no state.
            11 -> {
                val mc = payload as SessionController
                var active = false
                val ctrl = mc.controller
                if (ctrl != null) {
                    val ps = ctrl.getPlaybackState()
                    if (ps != null) {
                        if (android.os.Build.VERSION.SDK_INT >= 31) {
                            active = ps.isActive()
                        } else {
                            // isActive exists only from API 31, so older versions test the listed
                            // state codes instead. For example, 3 (playing) counts as active and 2
                            // (paused) does not.
                            active = when (ps.state) {
                                3, 4, 5, 6, 8, 9, 10, 11 -> true
                                else -> false
                            }
                        }
                    }
                    if (active) {
                        return
                    }
                }
                mc.connect(mc.packageName, null)
            }
            else -> {
                val b = payload as InitTask
                b.loader.nativeBridge.prefetchDefaultFontManager()
            }
        }
    }
}
