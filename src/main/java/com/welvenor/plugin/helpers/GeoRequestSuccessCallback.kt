/*
 * Handles a successful geo request by passing the response text unchanged to the reflected result
 * method on the shared adapter instance.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.webkit.WebView

import java.lang.reflect.Method

internal class GeoRequestSuccessCallback(
    private val returnGeoResultRef: Method?,
    private val context: Context,
    private val webView: WebView
): (String) -> Any? {
    override fun invoke(response: String): Any? {
        Log.d("CommonHelper", "geoRequest onSuccess")
        // Returns whatever that method returns, or null when no method was resolved.
        return returnGeoResultRef?.invoke(WelveNor_CommonHelper.adapterInstance, context, webView, response)
    }
}
