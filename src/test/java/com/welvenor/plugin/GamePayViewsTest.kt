/*
 * Exercises the game and pay views a hall page opens through open_schemes_url: how they stack over
 * the hall, the messages they send back, how touches on the hall are shared out, and the Google
 * Pay tab. open posts the message and gives the new view a touch recorder. touch sends a down
 * event in dp and returns which views saw it. sent decodes the last window.onNativeMessage call.
 * browser registers a browser and Custom Tabs service whose new session hands its callback to
 * tabs.
 */
package com.welvenor.plugin

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Binder
import android.support.customtabs.ICustomTabsCallback
import android.support.customtabs.ICustomTabsService
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import com.welvenor.plugin.helpers.WelveNor_GooglePayHelper
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/** The game and pay views a hall page opens, their messages, and the Google Pay tab. */
class GamePayViewsTest : HallTestBase() {
    /**
     * The container holding the hall and every view opened over it.
     */
    val main get() = hall.parent as ViewGroup
    /**
     * Turns dp into pixels for touches and expected sizes; at density 2, 10 dp is 20 px.
     */
    val d get() = hall.resources.displayMetrics.density
    /**
     * Names of the views whose listener saw an event; the listener from open fills it and touch
     * clears it.
     */
    val touched = mutableListOf<String>()
    /**
     * The callback the service got in newSession, through which the Google Pay test feeds tab
     * events.
     */
    var tabs: ICustomTabsCallback? = null

    @Before
    fun noTabClient() {
        // The helper's client and private browser package are static state; clearing both makes
        // every test start with no tab client and no chosen browser.
        WelveNor_GooglePayHelper.client = null
        WelveNor_GooglePayHelper::class.java.getDeclaredField("packageNameForGooglePay").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A dynamic proxy for interface T that passes each call's method name and arguments to h and
     * returns what h returns.
     */
    inline fun <reified T> impl(noinline h: (String, Array<Any?>?) -> Any?) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> h(m.name, a) } as T

    /**
     * Any type other than "game" reads the pay slot.
     */
    fun held(t: String) = if (t == "game") WelveNor_WebViewHolder.gameWebView else WelveNor_WebViewHolder.payWebView

    /** Opens a view of type t from the hall; it records the touches it gets. */
    fun open(t: String) = post("open_schemes_url", """{"url":"https://$t.example/","schemes":["$t-exit://"],"code":"c$t","webType":"$t"}""")
        .let { held(t)!! }.apply { setOnTouchListener { _, _ -> touched += name; false } }

    /**
     * A request proxy whose every method returns the parsed Uri of u.
     */
    fun req(u: String) = impl<WebResourceRequest> { _, _ -> Uri.parse(u) }

    /** The last message the hall got. */
    fun sent(method: String, data: Any?) {
        // Strips the wrapper from the last evaluated script and parses its argument as JSON.
        val m = JSONObject(js()!!.removePrefix("window.onNativeMessage(").removeSuffix(")"))
        assertEquals(method, m.getString("method"))
        // Compares text forms, so a JSONObject matches its serialised text and a null data matches
        // JSON null, which prints as "null".
        assertEquals("$data", "${m.get("data")}")
    }

    /** Who got a touch at (x, y) dp on the hall. */
    fun touch(x: Int, y: Int): List<String> {
        touched.clear()
        // Action 0 is a down event; the dp position is scaled to pixels and given to the hall,
        // which decides who else sees it.
        hall.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x * d, y * d, 0))
        // Returns a copy, so a later clear does not change a list already returned.
        return touched.toList()
    }

    fun closePay() = post("close_schemes_url", """{"type":"pay"}""")

    /** A browser with a Custom Tabs service. */
    fun browser() {
        // Registers an activity that views https links and a service for the Custom Tabs
        // connection action, so the helper can find and bind a browser.
        val pm = shadowOf(activity.packageManager)
        val a = ComponentName("b.tabs", "b.tabs.Main")
        val s = ComponentName("b.tabs", "b.tabs.Tabs")
        pm.addActivityIfNotPresent(a)
        pm.addIntentFilterForActivity(a, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        pm.addServiceIfNotPresent(s)
        pm.addIntentFilterForService(s, IntentFilter(ACTION_CUSTOM_TABS_CONNECTION))
        // Every call returns true except asBinder, which gets null from takeIf; newSession also
        // keeps its callback in tabs.
        val service = impl<ICustomTabsService> { m, a -> if (m == "newSession") tabs = a!![0] as ICustomTabsCallback; (m != "asBinder").takeIf { it } }
        // Attaching the proxy lets a local interface query return it directly, and the shadow
        // hands this binder to bindService for the service component.
        shadowOf(activity.application).setComponentNameAndServiceForBindService(s, Binder().apply { attachInterface(service, ICustomTabsService.DESCRIPTOR) })
    }

    @Test
    fun openSchemesUrlPutsAGameOrPayViewOverTheHall() {
        // Each type pairs its view name with its JS interface name.
        for ((t, n) in listOf("game" to "WelveNorGame", "pay" to "WelveNorPay")) {
            val v = open(t)
            assertEquals(t, v.name)
            assertNotNull(shadowOf(v).getJavascriptInterface(n))
            assertEquals("https://$t.example/", shadowOf(v).lastLoadedUrl)
            // A higher child index means the view is drawn above the hall.
            assertTrue(main.indexOfChild(v) > main.indexOfChild(hall))
        }
    }

    @Test
    fun gamePageMessageReachesTheHall() {
        // Raw text posted to the game view's own interface reaches the hall unchanged as
        // game_message data.
        post("spin done", open("game"), "WelveNorGame")
        sent("game_message", "spin done")
    }

    @Test
    fun schemeHitTellsTheHallAndClosesTheView() {
        for (t in listOf("game", "pay")) {
            val v = open(t)
            val c = shadowOf(v).webViewClient
            // An ordinary https link stays in the view; only a url under one of the given schemes
            // is taken over.
            assertFalse(c.shouldOverrideUrlLoading(v, req("https://$t.example/a")))
            assertTrue(c.shouldOverrideUrlLoading(v, req("$t-exit://ok")))
            idle()
            sent("${t}_scheme", "$t-exit://,$t-exit://ok")
            assertNull(v.parent)
            // The view is both detached and dropped from the holder.
            assertNull(held(t))
        }
    }

    @Test
    fun pageLoadedAndPayLoadingTellTheHall() {
        for (t in listOf("game", "pay")) {
            val v = open(t)
            shadowOf(v).webViewClient.onPageFinished(v, "https://$t.example/")
            idle()
            // The loaded message carries the code and url given in open_schemes_url.
            sent("${t}_loaded", JSONObject().put("code", "c$t").put("url", "https://$t.example/"))
        }
        val p = WelveNor_WebViewHolder.payWebView!!
        // A later pay navigation that hits no scheme is reported as pay_loading with its url.
        shadowOf(p).webViewClient.shouldOverrideUrlLoading(p, req("https://pay.example/b"))
        idle()
        sent("pay_loading", "https://pay.example/b")
    }

    @Test
    fun closeSchemesUrlTellsTheHallAndClosesThatView() {
        val g = open("game")
        val p = open("pay")
        // Only the named view closes; the game view stays in the container.
        closePay()
        sent("close_schemes_url", "pay")
        assertNull(p.parent)
        assertNull(WelveNor_WebViewHolder.payWebView)
        assertSame(main, g.parent)
        post("close_schemes_url", """{"type":"game"}""")
        assertNull(g.parent)
        assertNull(WelveNor_WebViewHolder.gameWebView)
    }

    @Test
    fun reloadClosesGameAndPayThenReloadsTheHall() {
        val g = open("game")
        val p = open("pay")
        // reload closes both opened views and reloads the hall exactly once.
        post("reload", "{}")
        assertNull(g.parent ?: p.parent ?: WelveNor_WebViewHolder.gameWebView ?: WelveNor_WebViewHolder.payWebView)
        assertEquals(1, shadowOf(hall).reloadInvocations)
    }

    @Test
    fun slotMessageAndCallJsReachTheGameView() {
        val g = open("game")
        post("post_slot_message", """{"message":"hi"}""")
        // The slot message is wrapped in a window.postMessage call to any origin and run in the
        // game view, not the hall.
        assertEquals("window.postMessage(\"hi\", '*')", js(g))
        post("game_call_js", """{"js":"go()"}""")
        assertEquals("go()", js(g))
    }

    @Test
    fun clickableAreaKeepsItsTouchesAndPassesTheOthersOn() {
        open("game")
        open("pay")
        // Values are in dp, so the area spans x 10..110 and y 10..60.
        post("set_clickable_area", """{"x":10,"y":10,"width":100,"height":50}""")
        // Inside the area no opened view sees the touch, so the hall keeps it.
        assertEquals(listOf<String>(), touch(20, 20))
        // Outside it, the touch reaches the upper view, pay, and after pay closes it reaches game.
        assertEquals(listOf("pay"), touch(200, 200))
        closePay()
        assertEquals(listOf("game"), touch(200, 200))
    }

    @Test
    fun gameRectSizeSpinAndStatusPlaceTheGameAndSetTheHallsTouches() {
        val g = open("game")
        post("game_rect", "{}")
        // The exit rect spans x 0..50 and y 0..40 dp, so (5, 5) is inside and (100, 100) is not.
        post("game_exit_rect", """{"x":0,"y":0,"width":50,"height":40}""")
        post("game_status", """{"status":"1"}""")
        post("game_size", """{"width":300,"height":200}""")
        post("game_spin", """{"spin":"0"}""")
        // game_size sets the height in pixels: 200 dp times density.
        assertEquals((200 * d).toInt(), g.layoutParams.height)
        post("game_rect", """{"x":10,"y":20,"width":320,"height":240}""")
        // game_rect places the view at x and y in pixels and sets its width, e.g. 10 dp becomes 10
        // * d.
        assertEquals(10 * d, g.x, 0f)
        assertEquals(20 * d, g.y, 0f)
        assertEquals((320 * d).toInt(), g.layoutParams.width)
        // While status is "1" and spin is "0", the hall keeps touches inside the exit rect and the
        // rest reach the game.
        assertEquals(listOf<String>(), touch(5, 5))
        assertEquals(listOf("game"), touch(100, 100))
        post("game_spin", """{"spin":"1"}""")
        // With spin "1" the exit rect no longer holds touches back.
        assertEquals(listOf("game"), touch(5, 5))
        post("game_status", """{"status":"0"}""")
        post("game_spin", """{"spin":"0"}""")
        // With status "0" the exit rect passes touches on even with spin back at "0".
        assertEquals(listOf("game"), touch(5, 5))
    }

    @Test
    fun hallTopBringsTheHallFrontUnlessPayIsOpen() {
        open("game")
        open("pay")
        hall.setBackgroundColor(Color.WHITE)
        post("hall_top", """{"top":"1"}""")
        // While pay is open, hall_top leaves another view above the hall and keeps its background.
        assertNotSame(hall, main.getChildAt(main.childCount - 1))
        assertEquals(Color.WHITE, shadowOf(hall).backgroundColor)
        closePay()
        post("hall_top", """{"top":"1"}""")
        assertSame(hall, main.getChildAt(main.childCount - 1))
        // With pay closed the hall becomes the last child, drawn on top, with a transparent
        // background.
        assertEquals(Color.TRANSPARENT, shadowOf(hall).backgroundColor)
    }

    @Test
    fun googlePayOpensATabAndTellsTheHallOnceTheHallIsBack() {
        browser()
        for (m in listOf("google_pay", "pgpay")) {
            // A plain Activity on top of the task means the hall activity is not in front while
            // the tab is shown.
            giveTask(Activity::class.java)
            post(m, """{"url":"https://pay.example/$m"}""")
            val tab = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, tab.action)
            assertEquals("https://pay.example/$m", tab.dataString)
            tabs!!.onNavigationEvent(1, null)
            idleMainLooper(4, SECONDS)
            // After a tab navigation event and four seconds of idling, the job still runs because
            // the hall activity is not on top.
            assertTrue(WelveNor_GooglePayHelper.sendJob!!.isActive)
            giveTask(WelveNor_WebViewActivity::class.java)
            idleMainLooper(4, SECONDS)
            // Once the hall activity tops the task, the job sends exit_pgpay with null data and
            // ends.
            sent("exit_pgpay", null)
            assertFalse(WelveNor_GooglePayHelper.sendJob!!.isActive)
        }
    }

    @Test
    fun googlePayWatchWaitsWhileThereIsNoTaskAndSeesACancel() {
        // No app tasks at all, so the watch cannot find the hall activity.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setAppTasks(listOf())
        val rescued = AtomicBoolean()
        // Gives a task after 2 s, so that a watch spinning on the main thread fails this test and does not hang it.
        val rescue = thread { Thread.sleep(2000); rescued.set(true); giveTask(WelveNor_WebViewActivity::class.java) }
        WelveNor_GooglePayHelper.startObserveTopActivityJob(activity)
        idleMainLooper()
        // idleMainLooper came back before the rescue thread ran, so the waiting watch does not
        // block the main thread.
        assertFalse(rescued.get())
        WelveNor_GooglePayHelper.sendJob!!.cancel()
        rescue.join()
        idleMainLooper(4, SECONDS)
        // A watch cancelled before any task appears stays cancelled and sends nothing, even after
        // the task arrives.
        assertTrue(WelveNor_GooglePayHelper.sendJob!!.isCancelled)
        assertNull(js())
    }

    @Test
    fun googlePayWithoutABoundBrowserOpensNoTab() {
        post("google_pay", """{"url":"https://pay.example/"}""")
        // With no browser registered, nothing starts and nothing is sent to the hall.
        assertNull(shadowOf(activity).nextStartedActivity ?: js())
        browser()
        shadowOf(activity.application).declareActionUnbindable(ACTION_CUSTOM_TABS_CONNECTION)
        post("google_pay", """{"url":"https://pay.example/"}""")
        assertNull(shadowOf(activity).nextStartedActivity)
        // A browser that cannot be bound opens no tab, but the hall still gets exit_pgpay with
        // null data.
        sent("exit_pgpay", null)
    }
}
