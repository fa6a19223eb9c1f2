/*
 * Callback that passes a game message string, together with the hall web view, to an adapter
 * method found by reflection and held by the common helper.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class WelveNor_OpenSchemesGameMessageAction(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(param: String) {
        Log.d("CommonHelper", "Game-onMessageAction param: $param")
        val hallWebView = WelveNor_WebViewHolder.hallWebView
        // The message is dropped when no hall web view is held or the method reference is null.
        if (hallWebView != null) {
            Log.d("CommonHelper", "Game-onMessageAction adapterGameOnMessageActionRef: ${WelveNor_CommonHelper.adapterGameOnMessageActionRef?.name}")
            WelveNor_CommonHelper.adapterGameOnMessageActionRef?.invoke(
                WelveNor_CommonHelper.adapterInstance, context, hallWebView, param
            )
        }
    }
}
