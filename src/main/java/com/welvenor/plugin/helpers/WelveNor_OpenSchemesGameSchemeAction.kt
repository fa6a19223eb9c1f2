/*
 * Callback for a game scheme string that first passes the scheme to an adapter method found by
 * reflection, then reads an adapter field by reflection and closes the game web view when that
 * field reads true.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

internal class WelveNor_OpenSchemesGameSchemeAction(
    private val context: Context, private val parentView: ViewGroup
) : (String) -> Unit {
    override fun invoke(param: String) {
        Log.d("CommonHelper", "Game-onSchemeAction param: $param")
        val hallWebView = WelveNor_WebViewHolder.hallWebView
        if (hallWebView != null) {
            WelveNor_CommonHelper.adapterGameOnSchemeActionRef?.invoke(
                WelveNor_CommonHelper.adapterInstance, context, hallWebView, param
            )
        }
        // This close check runs even when no hall web view is held.
        try {
            val onSchemeExitFlagField = WelveNor_CommonHelper.adapterRef?.getDeclaredField(
                WelveNor_AdapterRefHelper.ON_SCHEME_EXIT_FLAG_REF.value
            )
            onSchemeExitFlagField?.setAccessible(true)
            val isClose = onSchemeExitFlagField?.let {
                it.get(WelveNor_CommonHelper.adapterInstance)?.toString()
            }
            // parseBoolean ignores case and returns false for null, so a missing field or a null
            // value leaves the view open.
            if (java.lang.Boolean.parseBoolean(isClose)) {
                WelveNor_CommonHelper.welveNor_directCloseWebView(context, parentView, "game")
            }
        } catch (e: Exception) {
            Log.d("CommonHelper", "closeSchemesUrl error: ${e.message}")
        }
    }
}
