/*
 * Wraps the helper's empty geo result routine as a no-argument function, binding the context and
 * WebView it needs.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.webkit.WebView

internal class EmptyGeoResultCallback(
    private val context: Context,
    private val webView: WebView
): () -> Unit {
    override fun invoke() {
        WelveNor_CommonHelper.welveNor_returnEmptyGeoResult(context, webView)
    }
}
