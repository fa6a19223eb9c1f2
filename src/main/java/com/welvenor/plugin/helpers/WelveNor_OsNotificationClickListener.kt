/*
 * Handles a push notification click: once native info has been sent, it turns the click event into
 * JSON and passes it with the web view to an adapter method found by reflection; otherwise it
 * saves the JSON under the key osNotificationClickEvent through the common helper.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.alibaba.fastjson.JSONObject
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import java.lang.reflect.Method

class WelveNor_OsNotificationClickListener(private val context: Context, private val webView: WebView) :
    INotificationClickListener {
    override fun onClick(event: INotificationClickEvent) {
        if (WelveNor_CommonHelper.isNativeInfoSent) {
            try {
                val returnPushNotificationMethod: Method? = WelveNor_CommonHelper.adapterRef?.getMethod(
                    WelveNor_AdapterRefHelper.RETURN_PUSH_NOTI_REF.value,
                    Context::class.java,
                    WebView::class.java,
                    String::class.java
                )
                // Any failure in the lookup, serialization or call is caught and only logged, and
                // the event is not saved in that case.
                val eventStr = JSONObject.toJSONString(event)
                returnPushNotificationMethod?.invoke(WelveNor_CommonHelper.adapterInstance, context, webView, eventStr)
            } catch (e: Exception) {
                Log.d("CommonHelper", "osNotificationClick error: ${e.message}")
            }
        } else {
            WelveNor_CommonHelper.welveNor_spPutString(context, "osNotificationClickEvent", JSONObject.toJSONString(event))
        }
    }
}
