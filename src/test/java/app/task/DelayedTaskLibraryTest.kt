package app.task

import android.net.Uri
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.lifecycle.Lifecycle.*
import androidx.lifecycle.ProcessLifecycleOwner
import app.emoji.MetadataRepo
import app.queue.TaskHost
import app.startup.InitTask
import app.work.QueuedTask
import io.appmetrica.analytics.impl.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.i_2
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DelayedTaskLibraryTest {
  // Counts fetches and records what reaches the callback.
  class Loader(private val font: FontInfo) : FontRequestMetadataLoader(RuntimeEnvironment.getApplication(),
      FontRequest("a", "p", "q", emptyList()), null), FontRequestMetadataLoader.LoaderCallback {
    var fetched = 0
    var loaded: MetadataRepo? = null
    var failure: Throwable? = null
    /**
     * Registers itself as the callback, which kind 0 needs before it loads.
     */
    init { callback = this }
    override fun fetchFont(): FontInfo { fetched++; return font }
    override fun onLoaded(metadataRepo: MetadataRepo) { loaded = metadataRepo }
    override fun onFailed(throwable: Throwable) { failure = throwable }
  }

  @Test
  fun kind0LoadsTheFontForTheCallbackOrReportsTheFailureThenCleansUp() {
    // A font file whose only table, "meta", holds an "Emji" entry.
    val font = ByteBuffer.allocate(64).putInt(0x00010000).putShort(1).putShort(0).putInt(0)
        .putInt(0x6D657461).putInt(0).putInt(28).putInt(36).putInt(1).putInt(0).putInt(0).putInt(1)
        .putInt(0x456D6A69).putInt(28).putInt(8).put("EMOJIMAP".toByteArray())
    val file = File.createTempFile("emoji", ".ttf").apply { writeBytes(font.array()) }
    val loader = Loader(FontInfo(Uri.fromFile(file), 0, 400, false, 0))
    DelayedTask(0, loader).run()
    assertNull(loader.failure)
    assertNotNull(loader.loaded!!.typeface)
    assertEquals('E'.code.toByte(), loader.loaded!!.metadataList.get(0))
    // The callback is cleared after a load.
    assertNull(loader.callback)
    DelayedTask(0, loader).run()
    // A second run with no callback does not fetch again.
    assertEquals("no callback, no fetch", 1, loader.fetched)
    // A result code of 1 is not OK, so the load fails.
    val failing = Loader(FontInfo(Uri.EMPTY, 0, 400, false, 1))
    DelayedTask(0, failing).run()
    assertEquals("fetchFonts result is not OK. (1)", failing.failure!!.message)
    // The callback is cleared after a failure too.
    assertNull(failing.callback)
  }

  @Test
  fun kind1SendsPauseWhenNothingIsResumedAndStopWhenNothingIsStarted() {
    // Both counters start at 1, so nothing is sent until they drop to 0.
    val owner = ProcessLifecycleOwner().apply { pauseSent = false; stopSent = false; startedCounter = 1; resumedCounter = 1 }
    owner.registry.handleLifecycleEvent(Event.ON_RESUME)
    // Something is still resumed, so the state stays RESUMED.
    DelayedTask(1, owner).run()
    assertEquals(State.RESUMED, owner.registry.currentState)
    owner.resumedCounter = 0
    // With nothing resumed, pause is sent but stop is not.
    DelayedTask(1, owner).run()
    assertEquals(listOf(State.STARTED, true, false), listOf(owner.registry.currentState, owner.pauseSent, owner.stopSent))
    owner.startedCounter = 0
    // With nothing started either, stop follows.
    DelayedTask(1, owner).run()
    assertEquals(listOf(State.CREATED, true), listOf(owner.registry.currentState, owner.stopSent))
  }

  @Test
  fun kinds2To7AndTheDefaultRunTheirPayloads() {
    val ran = mutableListOf<Any?>()
    DelayedTask(2, e { ran += 2 }).run()
    DelayedTask(3, e2_2 { ran += 3 }).run()
    DelayedTask(4, i1_2 { ran += 4 }).run()
    // Kind 5 runs each payload of the array in order.
    DelayedTask(5, arrayOf<Any?>(i1_2 { ran += 5 }, i1_2 { ran += 55 })).run()
    DelayedTask(6, n0_2 { ran += 6 }).run()
    // The i_2 payload is given false.
    DelayedTask(7, i_2 { ran += it }).run()
    assertEquals(listOf<Any?>(2, 3, 4, 5, 55, 6, false), ran)
    val bridge = FlutterJNI()
    // Kind 12 sets a default typeface on the bridge.
    DelayedTask(12, InitTask(InitTask.Loader(bridge))).run()
    assertNotNull(bridge.defaultTypeface)
  }

  @Test
  fun kind8RunsQueuedTasksInOrderUntilOneBecomesActive() {
    val host = TaskHost()
    val ran = mutableListOf<Int>()
    // The second task marks the host active, which ends the run.
    host.pendingTasks.addAll(listOf(QueuedTask { ran += 1 }, QueuedTask { ran += 2; host.activeTask = "busy" }, QueuedTask { ran += 3 }))
    DelayedTask(8, host).run()
    assertEquals(listOf(1, 2), ran)
    // The third task stays queued.
    assertEquals(1, host.pendingTasks.size)
  }
}
