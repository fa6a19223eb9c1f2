/*
 * Callback that looks up an adapter method by name through reflection and calls it with the
 * context, the hall web view and a URL string.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class WelveNor_OpenSchemesPayLoadingFallback(private val context: Context) : (String) -> Unit {
    override fun invoke(url: String) {
        try {
            // getMethod finds only public methods with exactly these parameter types, and a
            // missing one throws and is logged below; a null adapter class leaves the method null,
            // so no call is made.
            val payOnLoadingActionMethod = WelveNor_CommonHelper.adapterRef?.getMethod(
                WelveNor_AdapterRefHelper.PAY_ON_LOADING_ACTION_REF.value,
                Context::class.java,
                WebView::class.java,
                String::class.java
            )
            val hallWebView = WelveNor_WebViewHolder.hallWebView
            if (hallWebView != null) {
                payOnLoadingActionMethod?.invoke(
                    WelveNor_CommonHelper.adapterInstance,
                    context,
                    hallWebView,
                    url
                )
            }
        } catch (e: Exception) {
            Log.d("CommonHelper", "openSchemesUrl error: ${e.message}")
        }
    }
}
