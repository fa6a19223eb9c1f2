/*
 * Logs the result of an AppsFlyer request together with the type and revenue strings given at
 * construction. Errors are only logged, and success does nothing beyond logging either.
 */
package com.welvenor.plugin.helpers

import android.util.Log

import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerPurchaseLoggingListener(
    private val type: String,
    private val revenue: String
): AppsFlyerRequestListener {
    override fun onError(errCode: Int, errDesc: String) {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onError --- errCode: $errCode, errDesc: $errDesc")
    }

    override fun onSuccess() {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onSuccess --- type: $type, revenue: $revenue")
    }

}
