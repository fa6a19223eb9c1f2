/*
 * Handles a failed geo request by calling the reflected result method on the shared adapter
 * instance with an empty response string; the error text is only dropped.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.webkit.WebView

import java.lang.reflect.Method

internal class GeoRequestFailureCallback(
    private val returnGeoResultRef: Method?,
    private val context: Context,
    private val webView: WebView
): (String) -> Any? {
    override fun invoke(error: String): Any? {
        Log.d("CommonHelper", "geoRequest onFailure")
        // With no resolved method this returns null and calls nothing.
        return returnGeoResultRef?.invoke(WelveNor_CommonHelper.adapterInstance, context, webView, "")
    }
}
