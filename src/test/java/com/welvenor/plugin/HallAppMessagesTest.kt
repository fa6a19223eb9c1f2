/*
 * Posts hall messages that act on the app or device and checks each visible effect. The messages
 * cover reload, finishing, orientation, the native_info reply, outside intents, clipboard, the
 * keep-screen-on flag and the stored token. started reads the next intent the hall activity
 * launched. Robolectric removes that intent from its queue, so each intent is checked once and
 * null means nothing new started.
 */
package com.welvenor.plugin

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.WindowManager
import com.welvenor.plugin.helpers.WelveNor_CommonHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HallAppMessagesTest : HallTestBase() {
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun reloadReloadsTheHall() {
        post("reload", "{}")
        assertEquals(1, shadowOf(hall).reloadInvocations)
    }

    @Test
    fun exitAndCloseAppFinishTheTask() {
        post("exit", "{}")
        assertTrue(activity.isFinishing)
        // exit has already finished this activity, so the hall is closed and reopened to give
        // close_app a live one.
        closeHall()
        openHall()
        post("close_app", "{}")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setOrientationTurnsTheActivity() {
        post("set_orientation", """{"orientation":"1"}""")
        // Orientation "1" maps to portrait and "2" to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        post("set_orientation", """{"orientation":"2"}""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun nativeInfoCarriesTheDevicesIds() {
        WelveNor_CommonHelper.afConversionResult = """{"code":100}"""
        post("native_info", "{}")
        val sdk = WelveNor_GameHelper.getInstance()
        val udid = sdk.welveNor_getUUID(host)
        val afId = sdk.welveNor_getAppsFlyerID(host)
        // udid and appsflyer_id sit side by side and equal the values the game helper returns.
        assertTrue(js()!!.contains(""""udid":"$udid","appsflyer_id":"$afId""""))
        // The stored conversion result is embedded as a JSON string with its quotes escaped.
        assertTrue(js()!!.contains(""""af_conversion":"{\"code\":100}""""))
    }

    @Test
    fun storeShareMailAndUrlOpenOutside() {
        post("open_store", "{}")
        // The store link uses the market scheme with the app's own package name.
        assertEquals("market://details?id=${activity.packageName}", started()!!.dataString)
        post("share", """{"text":"come play"}""")
        started()!!.let { assertEquals(Intent.ACTION_SEND to "come play", it.action to it.getStringExtra(Intent.EXTRA_TEXT)) }
        post("send_email", """{"address":"a@b.c","subject":"Hi","content":"Body"}""")
        started()!!.let {
            assertArrayEquals(arrayOf("a@b.c"), it.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertEquals("Hi" to "Body", it.getStringExtra(Intent.EXTRA_SUBJECT) to it.getStringExtra(Intent.EXTRA_TEXT))
        }
        post("send_email", """{"subject":"Hi","content":"Body"}""")
        // Without an address no mail intent is started.
        assertNull(started())
        post("open_url", """{"url":"https://example.com/x"}""")
        started()!!.let { assertEquals(Intent.ACTION_VIEW to "https://example.com/x", it.action to it.dataString) }
    }

    @Test
    fun copyKeepScreenOnAndSaveToken() {
        post("copy", """{"text":"CODE42"}""")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("CODE42", clipboard.primaryClip!!.getItemAt(0).text)
        val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        post("keep_screen_on", """{"on":"1"}""")
        // Only the keep-screen-on bit is compared: "1" sets it and "0" clears it.
        assertEquals(flag, activity.window.attributes.flags and flag)
        post("keep_screen_on", """{"on":"0"}""")
        assertEquals(0, activity.window.attributes.flags and flag)
        post("save_token", """{"token":"t-1"}""")
        // The token lands in the preferences that welveNor_spGetString reads, under "token".
        assertEquals("t-1", WelveNor_CommonHelper.welveNor_spGetString(activity, "token"))
    }

    @Test
    fun readyUnknownAndMalformedMessagesDoNothing() {
        val before = js()
        post("ready", "{}")
        post("no_such_method", "{}")
        post("not json")
        // None of the three changes what the page last received.
        assertEquals(before, js())
        assertNull(started())
    }
}
