/*
 * Exposes a lazily created singleton that a host game calls to configure the plugin, open the web
 * view activity, start AppsFlyer and OneSignal, and read or store string values. Nearly every
 * method forwards to WelveNor_CommonHelper, which holds the shared state. welveNor_setupSdk stores
 * the bundle id and release flag there. AppsFlyer results come back to the caller through a
 * UniAppHandler.
 */
package com.welvenor.plugin

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.welvenor.plugin.helpers.WelveNor_CommonHelper

class WelveNor_GameHelper {
    /**
     * Set by welveNor_setupSdk; within this class it is only logged.
     */
    private var gameObject: String? = null

    fun welveNor_setupSdk(input: String, bundleId: String, isRelease: String) {
        Log.d("setupSdk", "setupSdk: input: $input")
        Log.d("setupSdk", "setupSdk: bundleId: $bundleId")
        gameObject = input
        WelveNor_CommonHelper.setBundleId(bundleId)
        WelveNor_CommonHelper.setRelease(isRelease)
        Log.d("setupSdk", "setupSdk: gameObject: $gameObject")
    }

    fun welveNor_startSdk(context: Context, url: String) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTask = activityManager.appTasks
        // Only the first app task is inspected, and with no tasks the method does nothing. The web
        // view activity is started only when it is not already on top, so repeated calls do not
        // stack copies.
        if (!appTask.isNullOrEmpty()) {
            val topActivity = appTask[0].taskInfo.topActivity
            val topActivityClassName = topActivity?.className ?: ""

            // Проверяем, не находимся ли мы уже в текущем веб-активити
            if (topActivityClassName != WelveNor_WebViewActivity::class.java.name) {
                Log.d("topActivityClassName", "not same")

                val intent = Intent(context, WelveNor_WebViewActivity::class.java)
                // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task and
                // removes the activities above it, instead of creating a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("url", url)
                context.startActivity(intent)

                Log.d("startSdk", "setupSdk: url: $url")


            }
        }
    }

    fun welveNor_initialiseAppsFlyer(context: Context, devKey: String, callBack: UniAppHandler){
        Log.d("TAG", "welveNor_initialiseAppsFlyer" )
        WelveNor_CommonHelper.welveNor_appsFlyerInit(context, devKey){
            // The context must be an Activity or this cast throws. The result string is passed on
            // only when the init callback key is set, on whatever thread the helper calls back.
            val activity = context as Activity
            if (WelveNor_CommonHelper.welveNor_getUnityAfInitCallbackKey() != null) {
                callBack.callback(it)
            }
        }
    }

    fun welveNor_startAppsFlyer(context: Context, devKey: String, callBack: UniAppHandler){
        Log.d("TAG", "welveNor_startAppsFlyer" )

        WelveNor_CommonHelper.welveNor_appsFlyerStart(context, devKey){
            val activity = context as Activity
            if (WelveNor_CommonHelper.welveNor_getUnityAfStartCallbackKey() != null) {
                // Unlike the init path, the start result is posted to the UI thread before
                // reaching the handler.
                activity.runOnUiThread {
                    callBack.callback(it)
                }
            }
        }
    }

    fun welveNor_initOneSignal( context: Context, key: String){
        WelveNor_CommonHelper.welveNor_oneSignalSetup(context, key)
    }

    fun welveNor_getUUID(context: Context): String{
        Log.d("getUUID", "getUUID")
        return WelveNor_CommonHelper.welveNor_getUdid(context)
    }

    fun welveNor_getAppsFlyerID(context: Context): String{
        return WelveNor_CommonHelper.welveNor_getAppsFlyerUid(context)
    }

    fun welveNor_saveString(context: Context, key: String, value: String){
        WelveNor_CommonHelper.welveNor_spPutString(context, key, value)
    }

    fun welveNor_getString(context: Context, key: String): String{
        return WelveNor_CommonHelper.welveNor_spGetString(context, key)
    }

    companion object {
        private var gameHelper: WelveNor_GameHelper? = null
        @JvmStatic
        fun getInstance(): WelveNor_GameHelper {
            // String decryption runs on every getInstance call, before the single instance is
            // created on first use.
            WelveNor_CommonHelper.welveNor_decryptAllString()
            if (gameHelper == null) gameHelper = WelveNor_GameHelper()
            return gameHelper!!
        }
    }
}
