/*
 * Builds the full-screen "hall" WebView, attaches it to the activity's main FrameLayout and sends
 * every message the page posts through one adapter object, which is loaded by reflection. The
 * adapter's class name and all of its member names come from WelveNor_AdapterRefHelper constants.
 * The class is loaded and instantiated once, when this object is first used. For each message,
 * hallOnMessageAction asks the adapter for a method string, then for a code string, and then
 * switches on that code to hand the message to WelveNor_CommonHelper, WelveNor_GooglePayHelper or
 * further adapter methods. The web views are shared through WelveNor_WebViewHolder, so
 * initialiseHall must store the hall view before any handler that reads hallWebView can act on it.
 */
package com.welvenor.plugin.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.welvenor.plugin.R
import com.welvenor.plugin.customWebView.WelveNor_CustomWebView
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import com.welvenor.plugin.utils.welveNor_jsonStringToMap
import com.welvenor.plugin.utils.tryCatchWithLog
import com.welvenor.plugin.utils.toList
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * The properties below run when the object is first accessed. If the adapter class, its
 * constructor or any looked-up member is missing, that first access fails with
 * ExceptionInInitializerError, and later accesses fail with NoClassDefFoundError.
 */
object WelveNor_HallWebHelper {

    private const val TAG = "HallWebHelper"

    /**
     * Class.forName throws ClassNotFoundException here if the name in WelveNor_AdapterRefHelper
     * does not resolve.
     */
    internal val adapterRef: Class<*> = Class.forName(WelveNor_AdapterRefHelper.ADAPTER_CLASS_NAME.value)
    /**
     * Needs a public no-argument constructor. This single instance is the receiver of every
     * adapter call in the file, so any state it keeps is shared across all messages.
     */
    internal val adapterInstance: Any = adapterRef.getConstructor().newInstance()

    /**
     * getDeclaredField only finds a field declared on the adapter class itself, not an inherited
     * one. Setting isAccessible lets a private field be read.
     */
    private val javascriptInterfaceNamesFieldRef: Field = adapterRef.getDeclaredField(
        WelveNor_AdapterRefHelper.HALL_JS_INTERFACE_NAMES_REF.value
    ).apply {
        isAccessible = true
    }

    /**
     * The field is read once, at initialisation, and its value is wrapped in a one-element list. A
     * null field value still gives a one-element list, never an empty one.
     */
    private val javascriptInterfaceNames: List<String> = listOf(javascriptInterfaceNamesFieldRef.get(adapterInstance)?.toString() ?: "")

    /**
     * getMethod only finds public methods, inherited ones included. The lookup needs exactly one
     * String parameter, so an overload with a different signature is not matched.
     */
    private val getMethodCodeMethod: Method = adapterRef.getMethod(
        WelveNor_AdapterRefHelper.GET_METHOD_CODE_REF.value, String::class.java
    )
    private val getMethodStringMethod: Method = adapterRef.getMethod(
        WelveNor_AdapterRefHelper.GET_METHOD_STRING_REF.value, String::class.java
    )


    /**
     * The context must be an Activity whose layout has a FrameLayout with id R.id.main; otherwise
     * the cast or the addView call at the end throws. As with any WebView, this should run on the
     * UI thread.
     */
    fun initialiseHall(context: Context, url: String) {

        Log.d(TAG, "initialiseHall url: " + url)

        val view = WelveNor_CustomWebView(
            context = context, postMessage = true, name = "hall", javascriptInterfaceNames = javascriptInterfaceNames
        )

        // The fourth callback is a no-op lambda passed by position.
        view.setDelegate(
            onMessageAction = { param ->

                Log.d(TAG, "initialiseHall onMessageAction: " + param)

                hallOnMessageAction(context as Activity, param)
            },
            onSchemeAction = { scheme ->

                Log.d(TAG, "initialiseHall onSchemeAction: " + scheme)

                // do nothing
            },
            onLoadedAction = onLoadedAction@{
                // The callback argument, it, is passed on unchanged as the String parameter of the
                // adapter's loaded hook.
                Log.d(TAG, "initialiseHall onLoadedAction: " + it)

                // The hook is looked up lazily and cached. After one successful lookup, every
                // later page load reuses the method. A failed lookup leaves the cache null, so the
                // lookup is retried on the next load and, for this load, the invoke below is
                // skipped.
                if (adapterHallOnLoadedRef == null) {
                    try {
                        adapterHallOnLoadedRef = adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.HALL_ON_LOADED_ACTION_REF.value,
                            Context::class.java, WebView::class.java, String::class.java
                        )
                    } catch (exception: Exception) {
                        Log.d(TAG, "initialiseHall onLoadedAction error: " + exception.message)
                    }
                }

                // The view itself is passed as the WebView argument. Exceptions thrown by the hook
                // are not caught in this lambda.
                adapterHallOnLoadedRef?.invoke(
                    adapterInstance, context, view, it
                )
            },
            { },
        )

        // MATCH_PARENT in both directions makes the hall fill the main FrameLayout.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Loading starts before the view is attached. The holder assignment and addView follow
        // straight after, in the same call.
        view.loadUrl(url)

        // Overwrites any earlier hall reference. From here on, hallOnMessageAction reaches the
        // hall only through this holder, not through the local view.
        WelveNor_WebViewHolder.hallWebView = view

        (context as Activity).findViewById<FrameLayout>(R.id.main).addView(WelveNor_WebViewHolder.hallWebView)
    }


    /**
     * Cache for the loaded hook. It stays null until a lookup in onLoadedAction succeeds.
     */
    internal var adapterHallOnLoadedRef: Method? = null

    /**
     * Decodes one page message in two adapter steps: the raw param becomes a method string, and
     * that string becomes a code. The same raw param, not the decoded string, is then handed to
     * each branch. The context is cast to Activity, so a non-Activity context throws at once.
     */
    internal fun hallOnMessageAction(context: Context, param: String) {

        val activity = context as Activity

        // A null adapter result gives a null methodString, which is still passed to the code
        // lookup below.
        val methodString = getMethodStringMethod.invoke(adapterInstance, param)?.toString()

        Log.d(TAG, "hallOnMessageAction param: " + param + " --- method: " + methodString)
        // A null code matches no branch and falls to else.
        val resultCode = getMethodCodeMethod.invoke(adapterInstance, methodString)?.toString()
        Log.d(TAG, "hallOnMessageAction resultCode: " + resultCode)

        // Codes are compared as strings, and several codes share one branch. For example, "203",
        // "305" and "408" all tag with the raw param.
        when (resultCode) {

            "101" -> {

                // The game and pay views, when present, are closed inside the hall's parent before
                // the hall reloads.
                val viewGroup = WelveNor_WebViewHolder.hallWebView?.parent as ViewGroup
                if (WelveNor_WebViewHolder.gameWebView != null) {
                    WelveNor_CommonHelper.welveNor_closeSchemesUrl(context, viewGroup, "game")
                }
                if (WelveNor_WebViewHolder.payWebView != null) {
                    WelveNor_CommonHelper.welveNor_closeSchemesUrl(context, viewGroup, "pay")
                }

                // runOnUiThread runs the block at once when already on the UI thread; otherwise it
                // posts the block to that thread.
                activity.runOnUiThread {
                    WelveNor_WebViewHolder.hallWebView?.reload()
                }
            }

            "102" -> {
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity.
                activity.finishAffinity()
            }

            "103", "201" -> {
                // Payment starts only if a URL can be extracted from param; a null URL makes the
                // branch do nothing.
                WelveNor_CommonHelper.welveNor_getGoogleUrl(param)?.run {
                    WelveNor_GooglePayHelper.start(context, this) {
                        Log.d("google pay test", "callback invoked")
                        // Both paths end by starting the top-activity observer. The null check
                        // only decides whether there is a pending send job to cancel and clear
                        // first.
                        val sendJob = WelveNor_GooglePayHelper.sendJob
                        if (sendJob != null) {
                            sendJob.cancel()
                            WelveNor_GooglePayHelper.sendJob = null
                            WelveNor_GooglePayHelper.startObserveTopActivityJob(context)
                        } else {
                            WelveNor_GooglePayHelper.startObserveTopActivityJob(context)
                        }
                    }
                }
            }

            "104" -> {
                // Each adapter lookup that returns null leaves the lambda early. Because login
                // comes first, a missing tag value still leaves the user logged in, with no tags
                // or notification-click handling.
                tryCatchWithLog(TAG) {
                    val getUserIdMethod = adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_USER_ID_REF.value, String::class.java
                    )
                    val userId = getUserIdMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog

                    val getLoginTokenMethod = adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_USER_LOGIN_TOKEN_REF.value, String::class.java
                    )
                    val loginToken = getLoginTokenMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog

                    WelveNor_CommonHelper.welveNor_login(context, userId, loginToken)

                    val getTagMethod = adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_LOGIN_ONE_SIGNAL_TAG_REF.value, String::class.java
                    )
                    // The tag JSON is turned into a map here; codes "203", "305" and "408" instead
                    // pass the raw param string.
                    val oneSignalTagMap = welveNor_jsonStringToMap(
                        getTagMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    )
                    WelveNor_CommonHelper.welveNor_oneSignalAddTag(oneSignalTagMap)

                    // Both notification-click handlers run only while a hall view is stored.
                    WelveNor_WebViewHolder.hallWebView?.run {
                        WelveNor_CommonHelper.welveNor_inAppNotificationClick(context, this)
                        WelveNor_CommonHelper.welveNor_osNotificationClick(context, this)
                    }
                }
            }

            "105" -> {
                // The raw param is forwarded unparsed.
                WelveNor_CommonHelper.welveNor_pushEnable(param)
            }

            "106" -> {
                // report push status to the hall
                WelveNor_WebViewHolder.hallWebView?.run {
                    WelveNor_CommonHelper.welveNor_getPushStatus(context, this)
                }
            }

            "107" -> {
                // set screen rotation
                WelveNor_CommonHelper.welveNor_setOrientation(activity, param)
            }

            "108" -> {
                // geo_request
                WelveNor_WebViewHolder.hallWebView?.run {
                    // The hall view is the receiver, so welveNor_geoRequest gets it as its WebView
                    // together with the raw param.
                    WelveNor_CommonHelper.welveNor_geoRequest(context, this, param)
                } ?: run {
                    Log.d(TAG, "hallOnMessageAction 108: hall webview is null")
                }
            }

            "202" -> {
                activity.finishAffinity()
            }

            "203", "305", "408" -> {
                WelveNor_CommonHelper.welveNor_oneSignalAddTag(param)
            }

            "204", "302", "410" -> {
                // Three codes set the uid from the raw param, with no adapter decoding.
                WelveNor_CommonHelper.welveNor_setAfUid(param)
            }

            "301" -> {
                // request
                WelveNor_CommonHelper.welveNor_httpReq(context, param)
            }

            "303", "409" -> {
                // Codes "303" and "409" share this request, and param is not used.
                WelveNor_CommonHelper.welveNor_requestNotificationPermission()
            }

            "304" -> {
                // nothing to do
            }

            "306" -> {
                // Called without the TAG argument, unlike most branches.
                tryCatchWithLog {
                    val eventNameMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_APPSFLYER_LOG_EVENT_EVENT_NAME_REF.value,
                            String::class.java
                        )
                    val eventValueMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_APPSFLYER_LOG_EVENT_INFO_REF.value,
                            String::class.java
                        )

                    // Missing values become empty strings rather than aborting, so an event is
                    // still logged.
                    val eventName = eventNameMethod.invoke(adapterInstance, param)?.toString() ?: ""
                    val eventValue = eventValueMethod.invoke(adapterInstance, param)?.toString() ?: ""

                    WelveNor_CommonHelper.welveNor_appsFlyerEventLogging(context, eventName, eventValue)
                }
            }

            "401" -> {
                tryCatchWithLog(TAG) {
                    val gameWebViewCallJSMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GAME_WEB_VIEW_CALL_JS_REF.value,
                            Context::class.java,
                            WebView::class.java,
                            String::class.java
                        )
                    // The adapter call is skipped when no game view exists. When it runs, the game
                    // view, not the hall, is the WebView argument.
                    WelveNor_WebViewHolder.gameWebView?.run {
                        gameWebViewCallJSMethod.invoke(adapterInstance, context, this, param)
                    }
                }
            }

            "402" -> {
                tryCatchWithLog(TAG) {
                    val updateGameStatusMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.UPDATE_GAME_STATUS_REF.value, String::class.java
                        )
                    updateGameStatusMethod.invoke(adapterInstance, param)
                }
            }

            "403" -> {
                // update game width / height
                tryCatchWithLog(TAG) {
                    val updateGameWidthHeightMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.UPDATE_GAME_WIDTH_HEIGHT_REF.value, String::class.java
                        )
                    updateGameWidthHeightMethod.invoke(adapterInstance, param)
                }
            }

            "404" -> {
                tryCatchWithLog(TAG) {
                    val updateGameRectMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.UPDATE_GAME_RECT_REF.value, String::class.java
                        )
                    // After the rect update, the clickable area is recomputed from all three
                    // views; a missing game or pay view is passed as null.
                    updateGameRectMethod.invoke(adapterInstance, param)

                    val clickableAreaMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.SET_CLICKABLE_AREA_REF.value,
                            View::class.java,
                            View::class.java,
                            View::class.java
                        )
                    WelveNor_WebViewHolder.hallWebView?.run {
                        clickableAreaMethod.invoke(
                            adapterInstance, this, WelveNor_WebViewHolder.gameWebView, WelveNor_WebViewHolder.payWebView
                        )
                    }
                }
            }

            "405" -> {
                tryCatchWithLog(TAG) {
                    val updateGameExitRectMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.UPDATE_GAME_EXIT_RECT_REF.value, String::class.java
                        )
                    updateGameExitRectMethod.invoke(adapterInstance, param)
                }
            }

            "406" -> {
                // update game spin, then refresh the clickable area
                val updateGameSpinMethod = adapterRef.getMethod(
                    WelveNor_AdapterRefHelper.UPDATE_GAME_SPIN_REF.value, String::class.java
                )
                // Same sequence as "404" but with a spin update. There is no tryCatchWithLog here,
                // so reflection exceptions propagate out of hallOnMessageAction.
                updateGameSpinMethod.invoke(adapterInstance, param)

                val clickableAreaMethod =
                    adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.SET_CLICKABLE_AREA_REF.value,
                        View::class.java,
                        View::class.java,
                        View::class.java
                    )
                WelveNor_WebViewHolder.hallWebView?.run {
                    clickableAreaMethod.invoke(adapterInstance, this, WelveNor_WebViewHolder.gameWebView, WelveNor_WebViewHolder.payWebView)
                }
            }

            "407" -> {
                WelveNor_WebViewHolder.hallWebView?.run {
                    // Inside run, name is resolved against the hall view receiver first.
                    WelveNor_CommonHelper.welveNor_uploadAfMediaSource(context, this, name)
                }
            }

            "411" -> {
                tryCatchWithLog {
                    val getTokenMethod = adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_TOKEN_REF.value, String::class.java
                    )
                    // The token is saved under the "token" key only when the adapter returns
                    // non-null.
                    val token = getTokenMethod.invoke(adapterInstance, param)?.toString()
                    token?.let {
                        WelveNor_CommonHelper.welveNor_spPutString(context, "token", it)
                    }
                }
            }

            "501" -> {
                tryCatchWithLog {
                    val getUserIdMethod = adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_USER_ID_REF.value, String::class.java
                    )
                    val userId = getUserIdMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog

                    // Same user-id lookup as "104", but login gets a null token and no tags are
                    // set.
                    WelveNor_CommonHelper.welveNor_login(context, userId, null)
                }
            }

            "1001" -> {
                // send native info
                WelveNor_WebViewHolder.hallWebView?.run {
                    WelveNor_CommonHelper.welveNor_sendNativeInfo(context, this)
                }
            }

            "1002" -> {
                WelveNor_CommonHelper.welveNor_openPlayStore(context)
            }

            "1003" -> {
                WelveNor_CommonHelper.welveNor_shareText(context, param)
            }

            "1004" -> {
                WelveNor_CommonHelper.welveNor_copyText(context, param)
            }

            "1005" -> {
                tryCatchWithLog(TAG) {
                    val getPurchaseLogNameMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_AF_PURCHASE_LOG_NAME_REF.value
                        )
                    val getPurchaseRevenueMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_AF_PURCHASE_REVENUE_REF.value, String::class.java
                        )
                    val getPurchaseTypeMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_AF_PURCHASE_TYPE_REF.value, String::class.java
                        )

                    // This lookup takes no parameter. If it returns null, methodString is used; if
                    // both are null, the !! throws and tryCatchWithLog catches it, so nothing is
                    // logged.
                    val logName = getPurchaseLogNameMethod.invoke(adapterInstance)?.toString() ?: methodString!!
                    // Revenue and type may stay null and are passed on as null.
                    val revenue = getPurchaseRevenueMethod.invoke(adapterInstance, param)?.toString()
                    val purchaseType = getPurchaseTypeMethod.invoke(adapterInstance, param)?.toString()

                    Log.d(TAG, "af_purchase revenue: " + logName)
                    Log.d(TAG, "af_purchase revenue: " + revenue)
                    Log.d(TAG, "af_purchase type: " + purchaseType)

                    WelveNor_CommonHelper.welveNor_appsFlyerPurchaseLogging(context, logName, revenue, purchaseType)
                }
            }

            "1006" -> {
                tryCatchWithLog(TAG) {
                    val getEmailAddressMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_EMAIL_ADDRESS_REF.value, String::class.java
                        )
                    val getEmailSubjectMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_EMAIL_SUBJECT_REF.value, String::class.java
                        )
                    val getEmailContentMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_EMAIL_CONTENT_REF.value, String::class.java
                        )

                    // All three email parts are required; any null aborts before the email is
                    // sent.
                    val address = getEmailAddressMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    val subject = getEmailSubjectMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    val content = getEmailContentMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog

                    WelveNor_CommonHelper.welveNor_sendEmail(context, address, subject, content)
                }
            }

            "1007" -> {
                WelveNor_CommonHelper.welveNor_keepScreenOnToggle(activity, param)
            }

            "1008" -> {
                WelveNor_CommonHelper.welveNor_openUrl(context, param)
            }

            "1009" -> {
                tryCatchWithLog(TAG) {
                    val getOpenUrlMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_OPEN_SCHEMES_URL_REF.value, String::class.java
                        )
                    val getSchemesMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_OPEN_SCHEMES_SCHEMES_REF.value, String::class.java
                        )
                    val getCodeMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_OPEN_SCHEMES_CODE_REF.value, String::class.java
                        )
                    val getWebTypeMethod =
                        adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.GET_OPEN_SCHEMES_WEB_TYPE_REF.value, String::class.java
                        )

                    val url = getOpenUrlMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    // The schemes string is split into a list by the toList extension. A null at
                    // any of these four steps aborts the branch.
                    val schemes = getSchemesMethod.invoke(adapterInstance, param)?.toString()?.toList() ?: return@tryCatchWithLog
                    val code = getCodeMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    val webType = getWebTypeMethod.invoke(adapterInstance, param)?.toString() ?: return@tryCatchWithLog
                    // Only the exact value "game" gives landscape; any other value, such as "pay",
                    // gives portrait.
                    val isPortrait = webType != "game"
                    // The hall's parent is cast to FrameLayout, and openWayOfTopUp is always "0"
                    // from this path.
                    WelveNor_CommonHelper.welveNor_openSchemesUrl(
                        context, WelveNor_WebViewHolder.hallWebView?.parent as FrameLayout,
                        url = url,
                        schemes = schemes,
                        code = code,
                        openWayOfTopUp = "0",
                        isPortrait = isPortrait
                    )
                }
            }

            "1010" -> {
                // Errors from the exit-JS call are only logged, so the close below still runs.
                try {
                    WelveNor_WebViewHolder.hallWebView?.run {
                        val exitWebMethod = adapterRef.getMethod(
                            WelveNor_AdapterRefHelper.EXIT_WEB_JS_REF.value,
                            Context::class.java,
                            WebView::class.java,
                            String::class.java,
                            String::class.java
                        )
                        // The raw param goes to the adapter as its second String and is also used
                        // as the view type to close below, where "101" passes the fixed values
                        // "game" or "pay".
                        exitWebMethod.invoke(adapterInstance, context, this, name, param)
                    }
                } catch (exception: Exception) {
                    Log.d(TAG, "hallOnMessageAction error: " + exception)
                }

                val viewGroup = WelveNor_WebViewHolder.hallWebView?.parent as ViewGroup

                WelveNor_CommonHelper.welveNor_closeSchemesUrl(context, viewGroup, param)
            }

            "1011" -> {
                WelveNor_CommonHelper.welveNor_postSlotMessage(context, param)
            }

            "1012" -> {
                // set clickable area
                WelveNor_WebViewHolder.hallWebView?.run {
                    WelveNor_CommonHelper.welveNor_setClickableArea(context, this, param)
                }
            }

            "1013" -> {
                // A null adapter result gives "0" (no change). A lookup or invoke failure gives
                // "1". So, for example, a missing method brings the hall to the front.
                val hallTopFlag = try {
                    adapterRef.getMethod(
                        WelveNor_AdapterRefHelper.GET_HALL_TOP_FLAG_REF.value,
                        String::class.java
                    ).invoke(adapterInstance, param)?.toString() ?: "0"
                } catch (exception: Exception) {
                    Log.d(TAG, "hallOnMessageAction error: " + exception.message)
                    "1"
                }

                if (hallTopFlag == "1") {
                    // The early return leaves the hall where it is while a pay view exists.
                    if (WelveNor_WebViewHolder.payWebView != null) {
                        return
                    }

                    activity.runOnUiThread {
                        // bringToFront moves the hall to the top of its parent's children. The
                        // transparent background then lets the views beneath show through.
                        WelveNor_WebViewHolder.hallWebView?.bringToFront()
                        WelveNor_WebViewHolder.hallWebView?.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }

            else -> {
                // Also reached when resultCode is null.
                Log.d(TAG, "hallOnMessageAction: does not have corresponding code.")
            }
        }
    }
}
