package com.welvenor.plugin.helpers

import android.util.Log

import com.appsflyer.attribution.AppsFlyerRequestListener

/**
 * Logs the outcome of an AppsFlyer event request; the info map appears only in the success log.
 */
class AppsFlyerEventLoggingListener(private val infoMap: Map<String, String>): AppsFlyerRequestListener {
    override fun onError(p0: Int, p1: String) {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onError --- p0: $p0, p1: $p1")
    }

    override fun onSuccess() {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onSuccess --- info: $infoMap")
    }

}
