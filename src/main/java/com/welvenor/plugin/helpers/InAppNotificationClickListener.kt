/*
 * Forwards OneSignal in-app message clicks, serialised to a JSON string, to the adapter through a
 * reflected method, but only once native info has been sent. Before that point, the JSON is saved
 * in shared preferences under inAppNotificationClick instead.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.webkit.WebView

import com.alibaba.fastjson.JSONObject
import com.onesignal.inAppMessages.IInAppMessageClickEvent
import com.onesignal.inAppMessages.IInAppMessageClickListener

class InAppNotificationClickListener(
    private val context: Context,
    private val webView: WebView
): IInAppMessageClickListener {
    override fun onClick(event: IInAppMessageClickEvent) {
        val info = JSONObject.toJSONString(event)
        if (WelveNor_CommonHelper.isNativeInfoSent) {
            try {
                // The method is looked up by name with a Context, WebView, String signature on
                // every click. Any lookup or invocation exception is caught and only logged.
                WelveNor_CommonHelper.adapterRef?.getMethod(
                    WelveNor_AdapterRefHelper.RETURN_PUSH_IN_APP_NOTI_REF.value, Context::class.java, WebView::class.java, String::class.java
                )?.invoke(WelveNor_CommonHelper.adapterInstance, context, webView, info)
            } catch (e: Exception) {
                Log.d("CommonHelper", "inAppNotificationClick error: ${e.message}")
            }
        } else {
            WelveNor_CommonHelper.welveNor_spPutString(context, "inAppNotificationClick", info)
        }
    }
}
