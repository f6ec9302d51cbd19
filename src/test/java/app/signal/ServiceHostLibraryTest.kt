package app.signal

import android.app.Activity
import android.content.pm.PackageManager.*
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ProcessLifecycleOwner
import options.ClientOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import permission.LocationPermissionHandler
import response.CallResult

@RunWith(RobolectricTestRunner::class)
class ServiceHostLibraryTest {
  private val enabled = android.R.attr.state_enabled
  private val context = RuntimeEnvironment.getApplication().apply {
    // Applies the tint colour style that the helpers read from the theme.
    theme.applyStyle(resources.getIdentifier("TintColors", "style", packageName), true)
  }

  @Test
  fun mode0KeepsAReadOnlyViewOfTheSetAndAFrozenCopy() {
    val scopes = mutableSetOf<Any?>("a", "b")
    val settings = ServiceHost(scopes, "name", "detail")
    // Added after construction: host sees it, but the frozen callback copy does not.
    scopes += "c"
    assertEquals(listOf(setOf("a", "b", "c"), setOf("a", "b"), "name", "detail", ClientOptions.DEFAULT),
        with(settings) { listOf(host, callback, rssiReceiver, wifiStateReceiver, networkCallback) })
    // The frozen copy refuses changes.
    assertThrows(UnsupportedOperationException::class.java) { (settings.callback as MutableSet<Any?>) += "d" }
    // A null set gives an empty host.
    assertEquals(emptySet<Any?>(), ServiceHost(null, null, null).host)
  }

  @Test
  fun tintHelpersBuildTheStateListAndFilterTheDrawable() {
    val list = ServiceHost.createColorStateList(context, Color.RED)
    // Pressed and focused get white at alpha 0x80 laid over red. Enabled alone keeps red.
    val overlaid = ColorUtils.compositeColors(0x80ffffff.toInt(), Color.RED)
    assertEquals(listOf(overlaid, overlaid, Color.RED),
        listOf(android.R.attr.state_pressed, android.R.attr.state_focused, 0).map { list.getColorForState(intArrayOf(enabled, it), 0) })
    // With no state, only the RGB part of the colour is checked.
    assertEquals(0xce, list.getColorForState(intArrayOf(), 0) and 0xffffff)
    val drawable = ColorDrawable(Color.BLUE)
    for (mode in listOf(null, PorterDuff.Mode.MULTIPLY)) {
      ServiceHost.tintDrawable(drawable, Color.RED, mode)
      // A null mode falls back to SRC_IN.
      assertEquals(PorterDuffColorFilter(Color.RED, mode ?: PorterDuff.Mode.SRC_IN), drawable.colorFilter)
    }
  }

  @Test
  fun mode1ResolvesEachDrawableIdToItsColorList() {
    val host = ServiceHost()
    fun color(id: Int) = host.resolveColorStateList(context, id)?.defaultColor
    // Each colour is the default of the colour list for the id in the same position.
    assertEquals(listOf(0xff000015, 0xff000013, 0xff000014, 0xff0000d2, 0xff000016).map { it.toInt() },
        listOf(2131165210, 2131165193, 2131165257, 2131165214, 2131165248).map(::color))
    val checkable = host.resolveColorStateList(context, 2131165255)!!
    assertEquals(listOf(0xff0000d0.toInt(), 0xff0000f1.toInt()),
        listOf(checkable.getColorForState(intArrayOf(enabled, android.R.attr.state_checked), 0), checkable.defaultColor))
    // An id with no colour list gives null.
    assertNull(color(2131165266))
  }

  class Answer : CallResult {
    var value: Any? = null
    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { value = "error $errorCode" }
    override fun notImplemented() {}
  }

  @Test
  fun mode5AnswersLocationPermissionResults() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val binding = ServiceHost(activity, ProcessLifecycleOwner().lifecycle)
    val answer = Answer()
    fun handler(activity: Activity?) = LocationPermissionHandler().apply {
      this.activity = activity
      errorCallback = LocationPermissionHandler.ErrorCallback(answer)
      resultCallback = LocationPermissionHandler.ResultCallback(answer)
    }
    // callback holds the permission handlers that receive results.
    val handlers = binding.callback as HashSet<Any?>
    handlers += handler(activity)
    val fine = "android.permission.ACCESS_FINE_LOCATION"
    // The reply sent, if any; the result counts as handled exactly when a status was sent.
    fun answer(vararg grants: Int, permissions: Array<String> = arrayOf(fine), code: Int = 109): Any? {
      answer.value = null
      val handled = binding.handlePermissionResult(code, permissions, grants)
      return answer.value.also { assertEquals(it is Int, handled) }
    }
    // With no location permission declared, the answer is error 4.
    assertEquals("none declared", "error 4", answer(PERMISSION_GRANTED))
    val packageManager = shadowOf(activity.packageManager)
    // The fine location permission is now declared.
    packageManager.getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf(fine)
    // Granted gives 2. Granted together with background gives 3. Denied gives 1.
    assertEquals(listOf(2, 3, 1), listOf(answer(PERMISSION_GRANTED), answer(PERMISSION_GRANTED, PERMISSION_GRANTED,
        permissions = arrayOf(fine, "android.permission.ACCESS_BACKGROUND_LOCATION")), answer(PERMISSION_DENIED)))
    // When a rationale is to be shown, a denial gives 0 instead of 1.
    packageManager.setShouldShowRequestPermissionRationale(fine, true)
    assertEquals(0, answer(PERMISSION_DENIED))
    // Another request code, an empty grant list or another permission are left unhandled.
    assertEquals(listOf(null, null, null),
        listOf(answer(PERMISSION_GRANTED, code = 108), answer(), answer(PERMISSION_GRANTED, permissions = arrayOf("other"))))
    handlers.clear()
    // A handler with no activity answers with error 1.
    handlers += handler(null)
    assertEquals("error 1", answer(PERMISSION_GRANTED))
  }
}
