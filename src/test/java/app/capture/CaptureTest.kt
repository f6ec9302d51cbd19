package app.capture

import android.app.Activity
import android.graphics.*
import android.os.*
import android.view.*
import io.flutter.embedding.android.FlutterView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import response.CallResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
  class Answer : CallResult {
    var value: Any? = null
    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { value = listOf(errorCode, errorMessage, errorDetails) }
    override fun notImplemented() {}
  }

  // Each waiting frame posts the next, so the main thread never idles: run a bounded number of tasks.
  private fun runFrames() = repeat(30) { shadowOf(Looper.getMainLooper()).runOneTask() }

  @Test
  fun capturesThePngOfTheViewOnceItIsReady() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = FlutterView(activity)
    val answer = Answer()
    val main = Handler(Looper.getMainLooper())
    // Started on a view that is not attached yet: nothing is answered until it is laid out.
    CaptureTask(false, view, answer, main, main, 0).run()
    runFrames()
    assertNull(answer.value)
    // Attaching the view at 40x30 lets the waiting frame make the capture.
    activity.setContentView(view, ViewGroup.LayoutParams(40, 30))
    runFrames()
    val png = answer.value as ByteArray
    val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
    // The PNG has the view's size, 40 by 30.
    assertEquals(listOf(40, 30), listOf(bitmap.width, bitmap.height))
  }

  @Test
  fun aFailedCopyAnswersWithItsResultCode() {
    val answer = Answer()
    PixelCopyListener(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), answer).onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA)
    // The answer is posted to the main looper, so the looper runs before the check.
    shadowOf(Looper.getMainLooper()).idle()
    // The result code goes into the message, and the details are null.
    assertEquals(listOf("Could not copy the pixels", "result was ${PixelCopy.ERROR_SOURCE_NO_DATA}", null), answer.value)
  }
}
