/*
 * Callback for a loaded game URL that hands the hall web view, game web view, stored code and URL
 * to an adapter method found by reflection and held by the common helper.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class WelveNor_OpenSchemesGameLoadedAction(
    private val context: Context, private val code: String
) : (String) -> Unit {
    override fun invoke(url: String) {
        Log.d("CommonHelper", "Game-onLoadedAction url: $url")
        val hallWebView = WelveNor_WebViewHolder.hallWebView
        // Nothing happens unless both the hall and game web views are held, and a null method
        // reference is skipped silently.
        if (hallWebView != null) {
            WelveNor_WebViewHolder.gameWebView?.let { webView ->
                Log.d("CommonHelper", "welveNor_openSchemesUrl: ${WelveNor_CommonHelper.adapterGameOnLoadedActionRef?.name}")
                WelveNor_CommonHelper.adapterGameOnLoadedActionRef?.invoke(
                    WelveNor_CommonHelper.adapterInstance, context, hallWebView, webView, code, url
                )
            }
        }
    }
}
