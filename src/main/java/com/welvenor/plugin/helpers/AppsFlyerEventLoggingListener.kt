/*
 * Logs the outcome of an AppsFlyer request under the CommonHelper tag. On success it includes the
 * info map the listener was built with; neither outcome triggers further work.
 */
package com.welvenor.plugin.helpers

import android.util.Log

import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerEventLoggingListener(private val infoMap: Map<String, String>): AppsFlyerRequestListener {
    override fun onError(errCode: Int, errDesc: String) {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onError --- errCode: $errCode, errDesc: $errDesc")
    }

    override fun onSuccess() {
        Log.d("CommonHelper", "appsFlyerPurchaseLogging onSuccess --- info: $infoMap")
    }

}
