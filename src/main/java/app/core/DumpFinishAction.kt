package app.core

import android.os.Handler
import android.os.Looper
import response.CallResult

/**
 * The finish action of a dump logcat run: once the process has ended, the dump call is
 * answered on the main thread.
 */
class DumpFinishAction(private val result: CallResult) : () -> Any? {
    override fun invoke(): Any? {
        // Posted to the main looper, so the dump call is answered on the main thread whichever
        // thread ends the run.
        Handler(Looper.getMainLooper()).post { result.success(true) }
        return Unit
    }
}
