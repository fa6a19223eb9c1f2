/*
 * Handles a pay scheme action in two steps. First, the parameter goes to the adapter's reflected
 * scheme handler along with the held hall WebView. Then the adapter's exit flag decides whether
 * the pay WebView is closed.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class PayOnSchemeActionCallback(
    private val context: Context,
    private val parentView: ViewGroup
): (String) -> Unit {
    override fun invoke(param: String) {
        Log.d("CommonHelper", "Pay-onSchemeAction param: $param")
        // Skipped when no hall WebView is held; the flag check below still runs either way.
        WelveNor_WebViewHolder.hallWebView?.also {
            WelveNor_CommonHelper.adapterPayOnSchemeActionRef?.invoke(WelveNor_CommonHelper.adapterInstance, context, it, param)
        }
        try {
            // The flag is read from a possibly private field. A missing adapter or field gives the
            // string null, which converts to false, so nothing is closed.
            val flg = WelveNor_CommonHelper.adapterRef?.getDeclaredField(WelveNor_AdapterRefHelper.ON_SCHEME_EXIT_FLAG_REF.value)?.run {
                isAccessible = true
                get(WelveNor_CommonHelper.adapterInstance)
            }.toString().toBoolean()
            if (flg) WelveNor_CommonHelper.welveNor_directCloseWebView(context, parentView, "pay")
        } catch (e: Exception) {
            Log.d("CommonHelper", "closeSchemesUrl pay error: ${e.message}")
        }
    }
}
