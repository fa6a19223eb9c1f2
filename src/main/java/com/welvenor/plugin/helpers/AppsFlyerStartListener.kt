/*
 * Signals a successful AppsFlyer start by logging and passing the fixed string Success to the
 * callback. Errors are only logged, so the callback never fires on failure.
 */
package com.welvenor.plugin.helpers

import android.util.Log

import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerStartListener(private val callback: (String) -> Unit): AppsFlyerRequestListener {
    override fun onSuccess() {
        Log.d("CommonHelper", "appsFlyerStart onSuccess")
        callback.invoke("Success")
    }

    override fun onError(errCode: Int, errDesc: String) {
        Log.e("CommonHelper", "appsFlyerStart onError: $errCode, $errDesc")
    }

}
