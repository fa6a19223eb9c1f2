package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log

import com.appsflyer.AppsFlyerConversionListener
import com.google.gson.Gson

class AppsFlyerInitListener(
    private val context: Context, private val callback: (String) -> Unit
): AppsFlyerConversionListener {
    override fun onConversionDataSuccess(p0: MutableMap<String, Any>?) {
        Log.d("CommonHelper", "appsFlyerInit onConversionDataSuccess: $p0")
        // A null map produces no result, so the callback is never invoked.
        p0?.let {
            // Writes into the map in place so the ID is included in the JSON.
            it["appsflyer_id"] = WelveNor_CommonHelper.welveNor_getAppsFlyerUid(context)
            val result = Gson().toJson(mapOf("code" to 100, "data" to it)).toString()
            // Cached before the callback runs, so the stored and delivered payloads match.
            WelveNor_CommonHelper.afConversionResult = result
            callback.invoke(result)
        }
    }

    /**
     * Failures are only logged and never reach the callback.
     */
    override fun onConversionDataFail(p0: String?) {
        Log.e("CommonHelper", "appsFlyerInit onConversionDataFail: $p0")
    }

    override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {
        Log.d("CommonHelper", "appsFlyerInit onAppOpenAttribution: $p0")
    }

    override fun onAttributionFailure(p0: String?) {
        Log.e("CommonHelper", "appsFlyerInit onAttributionFailure: $p0")
    }

}
