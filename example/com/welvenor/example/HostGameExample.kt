package com.welvenor.example

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import com.mbridge.msdk.video.module.MBridgeVideoView
import com.welvenor.plugin.UniAppHandler
import com.welvenor.plugin.WelveNor_GameHelper
import com.welvenor.plugin.WelveNor_WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import uts.sdk.modules.zwsUniqueid.get_uniqueByJs

/**
 * The hosts' part, under Robolectric: a host activity stands in for the game and calls the
 * plug-in as the game does; a uni-app page's call and an ad view's click follow. It prints what
 * came back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class HostGameExample {

    class HostGameActivity : Activity()

    /** A host game always has its own task, with the activity on top that is given. */
    private fun giveTask(context: Context, top: Class<*>) {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = ComponentName(context, top) })
        shadowOf(context.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    private fun handler(name: String) = object : UniAppHandler {
        override fun callback(param: String) = println("$name -> $param")
    }

    @Test
    fun run() {
        val host = Robolectric.buildActivity(HostGameActivity::class.java).setup().get()
        giveTask(host, HostGameActivity::class.java)

        val sdk = WelveNor_GameHelper.getInstance()
        sdk.welveNor_setupSdk("GameObject", "com.example.game", "true")
        sdk.welveNor_initialiseAppsFlyer(host, "af-dev-key", handler("initialiseAppsFlyer"))
        sdk.welveNor_startAppsFlyer(host, "af-dev-key", handler("startAppsFlyer"))
        sdk.welveNor_initOneSignal(host, "onesignal-app-id")
        shadowOf(Looper.getMainLooper()).idle()
        println("getUUID -> ${sdk.welveNor_getUUID(host)}")
        println("getAppsFlyerID -> ${sdk.welveNor_getAppsFlyerID(host)}")
        sdk.welveNor_saveString(host, "level", "7")
        println("getString(level) -> ${sdk.welveNor_getString(host, "level")}")

        sdk.welveNor_startSdk(host, "https://hall.example.com/")
        val started = shadowOf(host).nextStartedActivity
        println("startSdk -> started ${started.component?.shortClassName} with url ${started.getStringExtra("url")}")
        val web = Robolectric.buildActivity(WelveNor_WebViewActivity::class.java, started).setup().get()
        val hall = web.findViewById<android.view.ViewGroup>(com.welvenor.plugin.R.id.main).getChildAt(0)
        println("hall web view -> loading ${shadowOf(hall as android.webkit.WebView).lastLoadedUrl}")

        println("uni-app get_uniqueByJs -> ${get_uniqueByJs()}")

        val video = MBridgeVideoView(host)
        video.ctaView.performClick()
        println("ad view click -> source ${video.campaignView.triggerClickSource}, reported ${video.reported}")
    }
}
