package com.example.car_launcher

import android.location.*
import android.os.*
import android.view.KeyEvent
import app.files.PrefixFilter
import app.input.KeyCodeMaps
import app.io.FileOperationException
import app.reflect.SuppressedAccess
import install.referrer.ReferrerServiceProxy
import io.appmetrica.analytics.location.impl.r_2
import java.io.File
import location.LocationApplier
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
  @Test
  fun keyCodeMapsLookUpPhysicalKeysAndModifierChords() {
    // Keys 256 and 288 map to the same value, and a code with no entry gives null rather than a
    // default.
    assertEquals(listOf(65666L, 392961L, 392961L, null), listOf(142L, 256L, 288L, 999L).map { KeyCodeMaps.keyCodeMap[it] })
    assertTrue(KeyCodeMaps.usageMap.isEmpty())
    assertEquals(listOf(KeyEvent.META_CTRL_ON, KeyEvent.META_SHIFT_ON, KeyEvent.META_ALT_ON), KeyCodeMaps.chordMappings.map { it.mask })
    // Index 1 is the shift chord, by the mask order checked above, and it holds two physical and
    // logical key pairs.
    assertEquals(listOf(458977L to 8589934850L, 458981L to 8589934851L), KeyCodeMaps.chordMappings[1].keys.map { it.physicalKey to it.logicalKey })
  }

  @Test
  fun fileErrorsSuppressionAndPrefixFilter() {
    assertEquals("a -> b: busy", FileOperationException(File("a"), File("b"), "busy").message)
    // With no destination and no reason, the message is the source path alone, with no arrow or
    // colon.
    assertEquals("a", FileOperationException(File("a"), null, null).message)
    val overflow = IndexOutOfBoundsException()
    val full = FileOperationException(overflow)
    // Built from a cause alone, the exception carries a fixed message and keeps the cause.
    assertEquals(listOf("CodedOutputStream was writing to a flat byte array and ran out of space.", overflow), listOf(full.message, full.cause))
    val extra = RuntimeException()
    // The method comes from a reflective lookup that may be null, and !! fails the test if nothing
    // was found.
    SuppressedAccess.addSuppressedMethod!!.invoke(full, extra)
    assertArrayEquals(arrayOf<Throwable>(extra), full.suppressed)
    // The match is on the start of the name only and is case-sensitive; the directory argument is
    // not needed.
    assertEquals(listOf(true, false, false), listOf("logcat.txt", "Logcat.txt", "my.log").map { PrefixFilter("log").accept(null, it) })
  }

  // The service's side: a Bundle naming the request's package, no Bundle, or an error.
  class ReferrerBinder : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
      // Throws SecurityException if the proxy wrote a different interface token.
      data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
      // Skips the presence flag the proxy writes before the Bundle.
      val name = Bundle.CREATOR.createFromParcel(data.apply { readInt() }).getString("package_name")
      if (name == "denied") reply!!.writeException(SecurityException(name)) else reply!!.writeNoException()
      // The proxy returns null on a 0 flag, as ask(null) checks below, even though a Bundle is
      // still written after it.
      reply.writeInt(if (name == null) 0 else 1)
      Bundle().apply { putString("install_referrer", "from $name") }.writeToParcel(reply, 0)
      return true
    }
  }

  @Test
  fun referrerProxyAsksTheServiceOverItsBinder() {
    val proxy = ReferrerServiceProxy(ReferrerBinder())
    fun ask(name: String?) = proxy.getInstallReferrer(Bundle().apply { putString("package_name", name) })
    assertEquals("from app", ask("app")!!.getString("install_referrer"))
    assertNull(ask(null))
    assertEquals("denied", assertThrows(SecurityException::class.java) { ask("denied") }.message)
  }

  @Test
  fun locationApplierStartsUpdatesAndMode0StopsThem() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
    val listener = LocationListener { }
    val owner = r_2(LocationManager.GPS_PROVIDER, listener)
    // Mode 1 registers the owner's listener for updates, and mode 0 removes it again.
    LocationApplier(owner, 1).apply(manager)
    assertEquals(listOf(listener), shadowOf(manager).requestLocationUpdateListeners)
    LocationApplier(owner, 0).apply(manager)
    assertTrue(shadowOf(manager).requestLocationUpdateListeners.isEmpty())
  }
}
