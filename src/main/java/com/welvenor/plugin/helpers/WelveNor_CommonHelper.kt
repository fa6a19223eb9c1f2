/*
 * Carries out what web pages ask of the app. An adapter object found by reflection reads each
 * request, and this object then acts on it through AppsFlyer, OneSignal, intents,
 * SharedPreferences or the shared web views. Each adapter call goes through adapterMethod, which
 * finds a public method by a WelveNor_AdapterRefHelper name and exact parameter types, so any
 * mismatch fails at call time with a reflection exception. The hall, game and pay views live in
 * WelveNor_WebViewHolder; game and pay views are created, added, closed and destroyed here. Bundle
 * id, release, display cutout and the AppsFlyer conversion are stored here and sent by
 * welveNor_sendNativeInfo, so the setters should run first.
 */
package com.welvenor.plugin.helpers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import com.onesignal.OneSignal
import com.welvenor.plugin.customWebView.WelveNor_CustomWebView
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import com.welvenor.plugin.utils.welveNor_jsonStringToMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.lang.reflect.Method
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * The native side of the web views: each member asks the adapter, by reflection, for what a
 * message holds or hands a result to it.
 */
object WelveNor_CommonHelper {
    private const val TAG = "CommonHelper"
    private const val SP_NAME = "welveNor_sp"
    /**
     * Parameter types for getMethod lookups; they must equal the adapter's declared types exactly,
     * so a method declared with Activity or View instead of these would not be found.
     */
    private val STRING = String::class.java
    private val CONTEXT = Context::class.java
    private val WEB_VIEW = WebView::class.java

    /**
     * Taken from WelveNor_HallWebHelper when this object is first used, and never changed after
     * that.
     */
    internal val adapterRef: Class<*> = WelveNor_HallWebHelper.adapterRef
    internal val adapterInstance: Any = WelveNor_HallWebHelper.adapterInstance

    /**
     * Resolved in addSchemesWebView just before a game or pay view is made, and null until then;
     * they are internal, so other code in the module can invoke them.
     */
    internal var adapterGameOnLoadedActionRef: Method? = null
    internal var adapterGameOnMessageActionRef: Method? = null
    internal var adapterGameOnSchemeActionRef: Method? = null
    internal var adapterPayOnLoadedActionRef: Method? = null
    internal var adapterPayOnSchemeActionRef: Method? = null

    /**
     * Starts empty; welveNor_sendNativeInfo and welveNor_uploadAfMediaSource pass its current
     * value to the page.
     */
    internal var afConversionResult: String = ""
    /**
     * Set to true in welveNor_sendNativeInfo and never reset in this object.
     */
    internal var isNativeInfoSent = false
    /**
     * Defaults that welveNor_sendNativeInfo sends when the setters were not called: empty strings,
     * and "0" for the cutout.
     */
    private var bundleId = ""
    private var release = ""
    private var displayCutout = "0"

    fun setBundleId(value: String) {
        bundleId = value
    }

    fun setRelease(value: String) {
        release = value
    }

    fun setDisplayCutout(value: String) {
        displayCutout = value
    }

    /**
     * getMethod finds only public methods, inherited ones included, with exactly these parameter
     * types, and throws NoSuchMethodException otherwise; a Kotlin String? parameter counts as
     * String.
     */
    private fun adapterMethod(ref: WelveNor_AdapterRefHelper, vararg types: Class<*>): Method =
        adapterRef.getMethod(ref.value, *types)

    /** The adapter's reading of one message, as text; null when the message lacks it. */
    private fun adapterString(ref: WelveNor_AdapterRefHelper, param: String): String? =
        adapterMethod(ref, STRING).invoke(adapterInstance, param)?.toString()

    /** Hands a view and a value to the adapter, which answers the page. */
    private fun adapterToView(ref: WelveNor_AdapterRefHelper, context: Context, webView: WebView, value: String) {
        adapterMethod(ref, CONTEXT, WEB_VIEW, STRING).invoke(adapterInstance, context, webView, value)
    }

    fun welveNor_decryptAllString() {
        // Invoked with no arguments, and its result is ignored.
        adapterMethod(WelveNor_AdapterRefHelper.DECRYPTION_REF).invoke(adapterInstance)
    }

    fun welveNor_appsFlyerInit(context: Context, devKey: String, callback: (String) -> Unit = AppsFlyerInitEmptyCallback) {
        AppsFlyerLib.getInstance().init(devKey, AppsFlyerInitListener(context, callback), context)
    }

    fun welveNor_appsFlyerStart(context: Context, devKey: String, callback: (String) -> Unit = AppsFlyerStartEmptyCallback) {
        AppsFlyerLib.getInstance().start(context, devKey, AppsFlyerStartListener(callback))
    }

    /**
     * Null when the adapter method returns null, otherwise that result's toString.
     */
    fun welveNor_getUnityAfInitCallbackKey(): String? =
        adapterMethod(WelveNor_AdapterRefHelper.GET_UNITY_AF_INIT_KEY_REF).invoke(adapterInstance)?.toString()

    fun welveNor_getUnityAfStartCallbackKey(): String? =
        adapterMethod(WelveNor_AdapterRefHelper.GET_UNITY_AF_START_KEY_REF).invoke(adapterInstance)?.toString()

    /**
     * A null id from AppsFlyer becomes the empty string, so callers always get text.
     */
    fun welveNor_getAppsFlyerUid(context: Context): String = AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""

    /** The stored "udid", else the advertising id, which welveNor_getUdid stores. */
    fun welveNor_getUdid(context: Context): String {
        // A stored, non-empty id is returned at once, without blocking.
        welveNor_spGetString(context, "udid").takeIf { it.isNotEmpty() }?.let { return it }
        // Ref.ObjectRef acts as an out parameter that the suspend overload sets; if the overload
        // leaves it alone, the result is "".
        val id = Ref.ObjectRef<String>().apply { element = "" }
        // runBlocking holds the calling thread until the IO work ends, which lets this plain
        // function return the value; called on the main thread, it holds the UI for that long.
        runBlocking(Dispatchers.IO) { this.welveNor_getUdid(context, id) }
        return id.element
    }

    fun welveNor_oneSignalSetup(context: Context, key: String) {
        // OneSignal is initialised with the key first; the no-argument overload then runs later on
        // the main dispatcher, after this function has returned.
        OneSignal.initWithContext(context, key)
        GlobalScope.launch(Dispatchers.Main) { this.welveNor_oneSignalSetup() }
    }

    fun welveNor_spPutString(context: Context, key: String, value: String) {
        // apply writes in the background, but a read right after it from the same preferences
        // already sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * A missing key reads as the empty string, which welveNor_getUdid and welveNor_sendNativeInfo
     * treat as absent.
     */
    fun welveNor_spGetString(context: Context, key: String): String =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun welveNor_onBackPressedHandling(activity: Activity) {
        // Without a hall view, the back press is not passed on.
        WelveNor_WebViewHolder.hallWebView?.let {
            adapterMethod(WelveNor_AdapterRefHelper.BACK_PRESSED_REF, CONTEXT, WEB_VIEW).invoke(adapterInstance, activity, it)
        }
    }

    fun welveNor_clearWebView(activity: Activity) {
        // Each view is detached from its parent before destroy, and null views are skipped; the
        // holders are cleared afterwards, so no later lookup returns a destroyed view.
        listOf(WelveNor_WebViewHolder.gameWebView, WelveNor_WebViewHolder.payWebView, WelveNor_WebViewHolder.hallWebView)
            .forEach { view ->
                (view?.parent as? ViewGroup)?.removeView(view)
                view?.destroy()
            }
        WelveNor_WebViewHolder.gameWebView = null
        WelveNor_WebViewHolder.payWebView = null
        WelveNor_WebViewHolder.hallWebView = null
        Log.d(TAG, "clearWebView: ${activity.localClassName}")
    }

    fun welveNor_onOrientationChange(context: Context, webView: WebView, orientation: String) {
        adapterToView(WelveNor_AdapterRefHelper.ORIENTATION_CHANGE_REF, context, webView, orientation)
    }

    fun welveNor_getGoogleUrl(param: String): String? = adapterString(WelveNor_AdapterRefHelper.GET_GOOGLE_PAY_URL_REF, param)

    fun welveNor_exitGooglePay(context: Context, webView: WebView) {
        adapterMethod(WelveNor_AdapterRefHelper.EXIT_GOOGLE_PAY_REF, CONTEXT, WEB_VIEW).invoke(adapterInstance, context, webView)
    }

    fun welveNor_login(context: Context, userId: String, token: String?) {
        Log.d(TAG, "login: $userId from ${context.packageName}")
        // The form with a token is used only when a token is given.
        if (token == null) OneSignal.login(userId) else OneSignal.login(userId, token)
    }

    fun welveNor_oneSignalAddTag(param: String) {
        // Nothing is added when the adapter finds no tags; otherwise the adapter's JSON text is
        // first turned into a map.
        adapterString(WelveNor_AdapterRefHelper.GET_ONESIGNAL_TAGS_REF, param)?.let {
            welveNor_oneSignalAddTag(welveNor_jsonStringToMap(it))
        }
    }

    fun welveNor_oneSignalAddTag(tags: Map<String, String>) {
        OneSignal.User.addTags(tags)
    }

    fun welveNor_pushEnable(param: String) {
        // String?.toBoolean is true only for "true" in any letter case, so a null answer or any
        // other text opts out. Example: the answer "true" opts in, while "1" opts out.
        if (adapterString(WelveNor_AdapterRefHelper.GET_PUSH_NOTIFICATION_FLAG_REF, param).toBoolean()) {
            OneSignal.User.pushSubscription.optIn()
        } else {
            OneSignal.User.pushSubscription.optOut()
        }
    }

    fun welveNor_getPushStatus(context: Context, webView: WebView) {
        // The page gets "true" or "false" from the current subscription state.
        adapterToView(
            WelveNor_AdapterRefHelper.RETURN_PUSH_STATUS_REF, context, webView,
            OneSignal.User.pushSubscription.optedIn.toString()
        )
    }

    fun welveNor_requestNotificationPermission() {
        GlobalScope.launch(Dispatchers.Main) {
            // The call is fully qualified so that it reaches the package-level function; an
            // unqualified name inside this object would resolve to this member and call itself.
            com.welvenor.plugin.helpers.welveNor_requestNotificationPermission()
        }
    }

    fun welveNor_inAppNotificationClick(context: Context, webView: WebView) {
        // Each call registers one more listener with OneSignal.
        OneSignal.InAppMessages.addClickListener(InAppNotificationClickListener(context, webView))
    }

    fun welveNor_osNotificationClick(context: Context, webView: WebView) {
        OneSignal.Notifications.addClickListener(WelveNor_OsNotificationClickListener(context, webView))
    }

    /**
     * Clicks that came before native info was sent were stored; they are handed on after it.
     */
    fun welveNor_sendNativeInfo(context: Context, webView: WebView) {
        // The eight parameter types must match the adapter's method exactly: context, view, then
        // six strings in the order of the arguments below.
        adapterMethod(
            WelveNor_AdapterRefHelper.SEND_NATIVE_INFO_REF, CONTEXT, WEB_VIEW, STRING, STRING, STRING, STRING, STRING, STRING
        ).invoke(
            adapterInstance, context, webView, welveNor_getUdid(context), welveNor_getAppsFlyerUid(context),
            bundleId, release, displayCutout, afConversionResult
        )
        // Set after the info itself has been sent and before the stored clicks are replayed.
        isNativeInfoSent = true
        // Each key names a preferences entry holding an earlier click; a non-empty entry is passed
        // to the page and then emptied, so it is not sent twice.
        mapOf(
            "osNotificationClickEvent" to WelveNor_AdapterRefHelper.RETURN_PUSH_NOTI_REF,
            "inAppNotificationClick" to WelveNor_AdapterRefHelper.RETURN_PUSH_IN_APP_NOTI_REF
        ).forEach { (key, ref) ->
            val stored = welveNor_spGetString(context, key)
            if (stored.isNotEmpty()) {
                adapterToView(ref, context, webView, stored)
                welveNor_spPutString(context, key, "")
            }
        }
    }

    fun welveNor_setOrientation(activity: Activity, param: String) {
        // "1" asks for portrait and "2" for landscape; any other answer, null included, leaves the
        // orientation as it is.
        when (adapterString(WelveNor_AdapterRefHelper.GET_ORIENTATION_FLAG_REF, param)) {
            "1" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "2" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /** The url of the message is fetched with GET off the main thread; the answer comes back on it. */
    fun welveNor_geoRequest(context: Context, webView: WebView, param: String) {
        val url = adapterString(WelveNor_AdapterRefHelper.GET_GEO_DATA_REF, param)
        // An absent or empty url answers the page at once through EmptyGeoResultCallback, with no
        // request made.
        if (url.isNullOrEmpty()) {
            EmptyGeoResultCallback(context, webView).invoke()
            return
        }
        // Looked up before the coroutine starts, so a missing adapter method throws here on the
        // caller's thread rather than inside the coroutine.
        val returnGeoResultRef = adapterMethod(WelveNor_AdapterRefHelper.RETURN_GEO_RESULT_REF, CONTEXT, WEB_VIEW, STRING)
        val onSuccess = GeoRequestSuccessCallback(returnGeoResultRef, context, webView)
        val onFailure = GeoRequestFailureCallback(returnGeoResultRef, context, webView)
        // readText performs a GET, and Dispatchers.IO keeps it off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val body = try {
                URL(url).readText()
            } catch (e: Exception) {
                // A failure is reported with the exception text on the main thread, and
                // return@launch ends the coroutine so the success path cannot also run.
                withContext(Dispatchers.Main) { onFailure(e.toString()) }
                return@launch
            }
            // The whole response body goes to onSuccess as a single string.
            withContext(Dispatchers.Main) { onSuccess(body) }
        }
    }

    fun welveNor_returnEmptyGeoResult(context: Context, webView: WebView) {
        adapterToView(WelveNor_AdapterRefHelper.RETURN_GEO_RESULT_REF, context, webView, "")
    }

    fun welveNor_httpReq(context: Context, param: String) {
        // Answers always go to the hall view; without one, the request is dropped.
        WelveNor_WebViewHolder.hallWebView?.let {
            adapterToView(WelveNor_AdapterRefHelper.HTTP_REQ_METHOD_REF, context, it, param)
        }
    }

    fun welveNor_setAfUid(param: String) {
        // A null answer from the adapter is passed to AppsFlyer unchanged.
        AppsFlyerLib.getInstance().setCustomerUserId(adapterString(WelveNor_AdapterRefHelper.GET_AF_UID_REF, param))
    }

    fun welveNor_appsFlyerEventLogging(context: Context, name: String, valueJson: String) {
        // An empty value text logs the event with an empty map instead of parsing it.
        val values = if (valueJson.isEmpty()) emptyMap() else welveNor_jsonStringToMap(valueJson)
        AppsFlyerLib.getInstance().logEvent(context, name, values, AppsFlyerEventLoggingListener(values))
    }

    fun welveNor_appsFlyerPurchaseLogging(context: Context, name: String, revenue: String?, type: String?) {
        // A null revenue or type becomes an empty string, both in the event values and in the
        // listener.
        val values = mapOf("af_revenue" to (revenue ?: ""), "af_content_type" to (type ?: ""))
        AppsFlyerLib.getInstance().logEvent(
            context, name, values, AppsFlyerPurchaseLoggingListener(type ?: "", revenue ?: "")
        )
    }

    fun welveNor_uploadAfMediaSource(context: Context, webView: WebView, name: String) {
        Log.d(TAG, "uploadAfMediaSource to $name")
        // The page gets afConversionResult; the name is only logged.
        adapterToView(WelveNor_AdapterRefHelper.UPLOAD_AF_MEDIA_SOURCE_REF, context, webView, afConversionResult)
    }

    private fun startOutside(context: Context, intent: Intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start one; failures,
            // such as no app handling the intent, are logged and then dropped.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Log.d(TAG, "startActivity error: ${e.message}")
        }
    }

    fun welveNor_openPlayStore(context: Context) {
        // A market link to this app's own package.
        startOutside(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
    }

    fun welveNor_shareText(context: Context, param: String) {
        // Without text, no share sheet opens.
        val text = adapterString(WelveNor_AdapterRefHelper.GET_SHARE_TEXT_REF, param) ?: return
        startOutside(context, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))
    }

    fun welveNor_copyText(context: Context, param: String) {
        val text = adapterString(WelveNor_AdapterRefHelper.GET_COPY_TEXT_REF, param) ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the clipboard's current clip with plain text labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    fun welveNor_sendEmail(context: Context, address: String, subject: String, content: String) {
        // ACTION_SENDTO with a bare mailto: uri, and the address goes as a one-element array, the
        // form EXTRA_EMAIL takes.
        startOutside(
            context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, content)
        )
    }

    fun welveNor_keepScreenOnToggle(activity: Activity, param: String) {
        // Only "1" turns the flag on; any other answer, null included, clears it.
        val on = adapterString(WelveNor_AdapterRefHelper.GET_KEEP_SCREEN_ON_REF, param) == "1"
        // Window flags are changed on the UI thread.
        activity.runOnUiThread {
            if (on) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    fun welveNor_openUrl(context: Context, param: String) {
        val url = adapterString(WelveNor_AdapterRefHelper.GET_OPEN_URL_REF, param) ?: return
        // Uri.parse does not check the text, so a bad url reaches startOutside, which logs the
        // failed start.
        startOutside(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Reads a private field by name, with isAccessible lifting the access check; a null field
     * gives the empty string, and the list always holds exactly one name.
     */
    private fun jsInterfaceName(ref: WelveNor_AdapterRefHelper): List<String> =
        listOf(adapterRef.getDeclaredField(ref.value).apply { isAccessible = true }.get(adapterInstance)?.toString() ?: "")

    /**
     * A game view (isPortrait false) or a pay view over the hall in parent. openWayOfTopUp "0"
     * opens it here, in a web view.
     */
    fun welveNor_openSchemesUrl(
        context: Context,
        parent: ViewGroup,
        url: String,
        schemes: List<String>,
        code: String,
        openWayOfTopUp: String,
        isPortrait: Boolean
    ) {
        // The cast requires an Activity context, and the view is built on that activity's UI
        // thread.
        Log.d(TAG, "openSchemesUrl: $url, code: $code, openWayOfTopUp: $openWayOfTopUp")
        (context as Activity).runOnUiThread { addSchemesWebView(context, parent, url, schemes, code, isPortrait) }
    }

    /** A web view is made on the UI thread; a page's message comes on another. */
    private fun addSchemesWebView(
        context: Context, parent: ViewGroup, url: String, schemes: List<String>, code: String, isPortrait: Boolean
    ) {
        val view: WelveNor_CustomWebView
        // isPortrait false builds a game view, true a pay view; either way, the new view replaces
        // the holder's entry for its kind.
        if (!isPortrait) {
            // Method references are resolved before the view exists, so a missing adapter method
            // throws before any view is added.
            adapterGameOnLoadedActionRef = adapterMethod(
                WelveNor_AdapterRefHelper.GAME_ON_LOAD_ACTION_REF, CONTEXT, WEB_VIEW, WEB_VIEW, STRING, STRING
            )
            adapterGameOnMessageActionRef = adapterMethod(WelveNor_AdapterRefHelper.GAME_ON_MESSAGE_ACTION_REF, CONTEXT, WEB_VIEW, STRING)
            adapterGameOnSchemeActionRef = adapterMethod(WelveNor_AdapterRefHelper.GAME_ON_SCHEME_ACTION_REF, CONTEXT, WEB_VIEW, STRING)
            view = WelveNor_CustomWebView(context, true, "game", jsInterfaceName(WelveNor_AdapterRefHelper.GAME_JS_INTERFACE_NAMES_REF))
            view.setDelegate(
                WelveNor_OpenSchemesGameMessageAction(context),
                WelveNor_OpenSchemesGameSchemeAction(context, parent),
                WelveNor_OpenSchemesGameLoadedAction(context, code),
                WelveNor_OpenSchemesNoOpAction
            )
            WelveNor_WebViewHolder.gameWebView = view
        } else {
            adapterPayOnLoadedActionRef = adapterMethod(
                WelveNor_AdapterRefHelper.PAY_ON_LOAD_ACTION_REF, CONTEXT, WEB_VIEW, WEB_VIEW, STRING, STRING
            )
            adapterPayOnSchemeActionRef = adapterMethod(WelveNor_AdapterRefHelper.PAY_ON_SCHEME_ACTION_REF, CONTEXT, WEB_VIEW, STRING)
            view = WelveNor_CustomWebView(context, true, "pay", jsInterfaceName(WelveNor_AdapterRefHelper.PAY_JS_INTERFACE_NAMES_REF))
            // The pay view logs page messages instead of forwarding them to the hall.
            view.setDelegate(
                { PayOnMessageActionLogger(it) },
                PayOnSchemeActionCallback(context, parent),
                WelveNor_OpenSchemesPayLoadedAction(context, code),
                WelveNor_OpenSchemesPayLoadingFallback(context)
            )
            WelveNor_WebViewHolder.payWebView = view
        }
        // Schemes and layout parameters are set before loading, so the view fills parent from its
        // first layout.
        view.setSchemes(schemes)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.loadUrl(url)
        // Added last, the view is drawn above the parent's earlier children, such as the hall.
        parent.addView(view)
    }

    fun welveNor_closeSchemesUrl(context: Context, parent: ViewGroup, param: String) {
        // A null type from the adapter ends the call here.
        val type = adapterString(WelveNor_AdapterRefHelper.GET_CLOSE_SCHEMES_URL_TYPE_REF, param) ?: return
        welveNor_directCloseWebView(context, parent, type)
    }

    fun welveNor_directCloseWebView(context: Context, parent: ViewGroup, type: String) {
        // The holder is cleared at once on the calling thread, so a second close of the same type
        // finds null and returns; only "game" and "pay" are handled.
        val view = when (type) {
            "game" -> WelveNor_WebViewHolder.gameWebView.also { WelveNor_WebViewHolder.gameWebView = null }
            "pay" -> WelveNor_WebViewHolder.payWebView.also { WelveNor_WebViewHolder.payWebView = null }
            else -> null
        } ?: return
        (context as Activity).runOnUiThread {
            // The view is removed from its parent before it is destroyed.
            parent.removeView(view)
            view.destroy()
        }
    }

    fun welveNor_postSlotMessage(context: Context, param: String) {
        val message = adapterString(WelveNor_AdapterRefHelper.GET_POST_SLOT_MESSAGE_REF, param) ?: return
        // Both a message and an open game view are needed.
        val game = WelveNor_WebViewHolder.gameWebView ?: return
        (context as Activity).runOnUiThread {
            // JSONObject.quote turns the message into a quoted, escaped string literal; for
            // example, hi"there becomes "hi\"there" in the script. The '*' accepts any target
            // origin.
            game.evaluateJavascript("window.postMessage(${org.json.JSONObject.quote(message)}, '*')", null)
        }
    }

    /** Touches inside the area of the message stay with the hall; the others go to the views below. */
    fun welveNor_setClickableArea(context: Context, webView: WebView, param: String) {
        // The adapter gives "x,y,width,height" in dp, scaled here to pixels. Example:
        // "10,20,30,40" at density 2 becomes 20,40,60,80, that is, x 20..80 and y 40..120.
        val area = adapterString(WelveNor_AdapterRefHelper.GET_SET_CLICKABLE_AREA_REF, param)
            ?.split(",")?.map { it.toFloat() * context.resources.displayMetrics.density } ?: return
        // Replaces any touch listener the view already had.
        webView.setOnTouchListener(
            WelveNor_ClickableAreaTouchListener(area[0]..area[0] + area[2], area[1]..area[1] + area[3])
        )
    }
}
