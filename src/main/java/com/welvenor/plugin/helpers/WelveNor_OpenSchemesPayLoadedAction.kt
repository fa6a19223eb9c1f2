/*
 * Callback for a loaded pay URL that hands the hall and pay web views, the stored code and the URL
 * to an adapter method found by reflection; it does nothing unless both web views are held.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class WelveNor_OpenSchemesPayLoadedAction(
    private val context: Context, private val code: String
) : (String) -> Unit {
    override fun invoke(url: String) {
        Log.d("CommonHelper", "Pay-onLoadedAction url: $url")
        val hallWebView = WelveNor_WebViewHolder.hallWebView
        if (hallWebView != null) {
            WelveNor_WebViewHolder.payWebView?.let { webView ->
                WelveNor_CommonHelper.adapterPayOnLoadedActionRef?.invoke(
                    WelveNor_CommonHelper.adapterInstance, context, hallWebView, webView, code, url
                )

            }
        }
    }
}
