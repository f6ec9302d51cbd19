package com.example.car_launcher

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsAndAnswersOnTheMainChannel() {
        val flutter = FlutterSide.start()
        // Starting alone sends 0 and then 2 on ActivityObserver, before any call is made.
        assertEquals(listOf(0, 2), flutter.events("ActivityObserver"))
        assertEquals(Reply(mapOf("x" to 0, "y" to 0)), flutter.call("getTouchCalibration"))
        assertTrue(flutter.call("noSuchMethod").notImplemented)
        // launchApp without arguments answers error code 1 rather than throwing.
        assertEquals("1", flutter.call("launchApp").errorCode)
    }
}
