package com.welvenor.plugin.helpers

import android.util.Log

import com.appsflyer.attribution.AppsFlyerRequestListener

/**
 * Logs the request outcome; type and revenue appear only in the success line.
 */
class AppsFlyerPurchaseLoggingListener(
    private val type: String,
    private val revenue: String
): AppsFlyerRequestListener {
    override fun onError(p0: Int, p1: String) {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onError --- p0: $p0, p1: $p1")
    }

    override fun onSuccess() {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onSuccess --- type: $type, revenue: $revenue")
    }

}
