package com.welvenor.plugin

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.os.Looper
import com.welvenor.plugin.customWebView.WelveNor_CustomWebView
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAppTask

/**
 * Opens WelveNor_WebViewActivity as the host game does (welveNor_startSdk from the game's own
 * task) and posts page messages to a view's JS interface, as a page does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HallTestBase {
    lateinit var host: Activity
    lateinit var controller: ActivityController<WelveNor_WebViewActivity>
    val activity: WelveNor_WebViewActivity get() = controller.get()
    val hall: WelveNor_CustomWebView get() = WelveNor_WebViewHolder.hallWebView!!

    fun giveTask(top: Class<*>) {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = ComponentName(host, top) })
        shadowOf(host.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    @Before
    fun openHall() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        giveTask(Activity::class.java)
        WelveNor_GameHelper.getInstance().welveNor_startSdk(host, HALL_URL)
        controller = Robolectric.buildActivity(WelveNor_WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    @After
    fun closeHall() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    /** Posts a message to the named JS interface of view, as its page does. */
    fun post(text: String, view: WelveNor_CustomWebView = hall, name: String = "WelveNorHall") {
        val bridge = shadowOf(view).getJavascriptInterface(name)
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, text)
        idle()
    }

    fun post(method: String, data: String, view: WelveNor_CustomWebView = hall, name: String = "WelveNorHall") =
        post("""{"method":"$method","data":$data}""", view, name)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What native code last sent to the page in view. */
    fun js(view: WelveNor_CustomWebView = hall): String? = shadowOf(view).lastEvaluatedJavascript

    /** Idles the main looper until the page in view was sent something containing text. */
    fun awaitJs(text: String, view: WelveNor_CustomWebView = hall): String? {
        repeat(250) {
            idle()
            if (js(view)?.contains(text) == true) return js(view)
            Thread.sleep(20)
        }
        return js(view)
    }

    companion object {
        const val HALL_URL = "https://hall.example.com/"
    }
}
