/*
 * Process-wide mutable slots, each null until assigned, holding shared web views.
 */
package com.welvenor.plugin.customWebView

internal object WelveNor_WebViewHolder {
    var hallWebView:WelveNor_CustomWebView? = null
    var payWebView:WelveNor_CustomWebView? = null
    var gameWebView:WelveNor_CustomWebView? = null
}
