/*
 * Receives AppsFlyer conversion and attribution events, but acts only on successful conversion
 * data; the other three events are just logged. On success the map gains the device's AppsFlyer id
 * under appsflyer_id. It is then wrapped with code 100 into a JSON string, stored in the shared
 * afConversionResult field, and passed to the callback.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log

import com.appsflyer.AppsFlyerConversionListener
import com.google.gson.Gson

class AppsFlyerInitListener(
    private val context: Context, private val callback: (String) -> Unit
): AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        Log.d("CommonHelper", "appsFlyerInit onConversionDataSuccess: $conversionData")
        // A null map skips both the stored result and the callback, so callers are never notified
        // in that case.
        conversionData?.let {
            it["appsflyer_id"] = WelveNor_CommonHelper.welveNor_getAppsFlyerUid(context)
            val result = Gson().toJson(mapOf("code" to 100, "data" to it)).toString()
            WelveNor_CommonHelper.afConversionResult = result
            callback.invoke(result)
        }
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Log.e("CommonHelper", "appsFlyerInit onConversionDataFail: $errorMessage")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        Log.d("CommonHelper", "appsFlyerInit onAppOpenAttribution: $attributionData")
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Log.e("CommonHelper", "appsFlyerInit onAttributionFailure: $errorMessage")
    }

}
