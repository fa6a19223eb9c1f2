/*
 * Drives the game helper singleton against the hall that HallTestBase opened. It checks that setup
 * values reach the native_info reply and that a second start while the hall is on top launches
 * nothing. It also checks that AppsFlyer and OneSignal calls answer or register, and that strings
 * saved through the helper come back. The handler tags each callback run on the main looper, so
 * the tests also check which thread answers.
 */
package com.welvenor.plugin

import android.os.Looper
import com.onesignal.OneSignal
import com.welvenor.plugin.helpers.WelveNor_CommonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

class GameHelperTest : HallTestBase() {
    private val sdk get() = WelveNor_GameHelper.getInstance()

    private fun handler(results: MutableList<String>) = object : UniAppHandler {
        override fun callback(param: String) {
            // For example, "Success" arriving on the main looper is recorded as "Success@main".
            results += param + (if (Looper.myLooper() == Looper.getMainLooper()) "@main" else "")
        }
    }

    @Test
    fun setupSdkReachesNativeInfo() {
        sdk.welveNor_setupSdk("GameObject", "com.example.game", "false")
        post("native_info", "{}")
        // The bundle id and the release text given to setup appear unchanged in the reply.
        assertTrue(js()!!.contains(""""bundle_id":"com.example.game","release":"false""""))
    }

    @Test
    fun startSdkShowsTheHallLoadingTheUrlOnlyWhenNotOnTop() {
        assertEquals(hall, activity.findViewById<android.view.ViewGroup>(R.id.main).getChildAt(0))
        assertEquals(HALL_URL, shadowOf(hall).lastLoadedUrl)
        // The hall activity is now the task's top, so starting with another url must launch
        // nothing.
        giveTask(WelveNor_WebViewActivity::class.java)
        sdk.welveNor_startSdk(host, "https://other.example.com/")
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun appsFlyerInitAndStartAnswerTheHandlers() {
        val results = mutableListOf<String>()
        sdk.welveNor_initialiseAppsFlyer(host, "dev-key", handler(results))
        // Start is called from a background thread, yet its answer ends up as "Success@main", so
        // it is posted to the main looper and run by idle().
        thread { sdk.welveNor_startAppsFlyer(host, "dev-key", handler(results)) }.join()
        idle()
        val id = sdk.welveNor_getAppsFlyerID(host)
        // The init handler answers first with the stored conversion result and no marker, so that
        // answer does not run on the main looper.
        assertEquals(listOf(WelveNor_CommonHelper.afConversionResult, "Success@main"), results)
        assertTrue(results[0].startsWith("""{"code":100,"data":{""") && results[0].contains(""""appsflyer_id":"$id""""))
        // The AppsFlyer id stays the same across calls.
        assertEquals(id, sdk.welveNor_getAppsFlyerID(host))
    }

    @Test
    fun initOneSignalInitialisesAndAsksPermission() {
        OneSignal.Notifications.permissionRequests.clear()
        sdk.welveNor_initOneSignal(host, "app-key")
        idle()
        assertEquals("app-key", OneSignal.appId)
        // The permission is asked once, with false as the argument.
        assertEquals(listOf(false), OneSignal.Notifications.permissionRequests)
    }

    @Test
    fun getUuidIsStoredAndKept() {
        // An empty udid makes getUUID create a new id, store it under "udid" and return it
        // unchanged next time.
        sdk.welveNor_saveString(host, "udid", "")
        val id = sdk.welveNor_getUUID(host)
        assertTrue(id.isNotEmpty())
        assertEquals(id, sdk.welveNor_getString(host, "udid"))
        assertEquals(id, sdk.welveNor_getUUID(host))
    }

    @Test
    fun savedStringComesBackAndUnknownKeyIsEmpty() {
        sdk.welveNor_saveString(host, "level", "7")
        assertEquals("7", sdk.welveNor_getString(host, "level"))
        // A key never saved reads back as an empty string, not null.
        assertEquals("", sdk.welveNor_getString(host, "never-saved"))
    }
}
