/*
 * Parses the JSON messages that web pages post, and writes answers back to those pages. The
 * reading helpers turn a message into one text value or a list of numbers, and send wraps a method
 * name and its data into a window.onNativeMessage call that runs on the UI thread. The plug-in
 * looks public methods up by name and exact parameter types, so each one keeps the Context,
 * WebView and String parameters the caller asks for. Five fields hold game-view state: the
 * welveNor_updateGame* methods fill them from messages, and welveNor_setClickableArea reads them
 * later, so updates must arrive before the area is set. welveNor_httpReq alone leaves the calling
 * thread, running its request on a new thread.
 */
package com.plugin.catnipcoingleaming

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebView
import com.welvenor.plugin.helpers.WelveNor_ClickableAreaTouchListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The adapter that WelveNor_AdapterRefHelper names: the plug-in reaches it by reflection. A page
 * posts {"method": NAME, "data": {...}} to a view's JS interface; the adapter reads those messages
 * and answers a page with window.onNativeMessage({"method": .., "data": ..}).
 */
class WelveNor_GmHelper {
    private var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    /**
     * These names are private and have no getter, so a caller that needs one reads the field
     * itself by reflection, as jsInterfaceName in WelveNor_CommonHelper does with getDeclaredField
     * and isAccessible.
     */
    private var hallJsInterfaceName: String = "WelveNorHall"
    private var payJsInterName: String = "WelveNorPay"
    private var gameJsInterName: String = "WelveNorGame"
    private var welveNor_onSchemeExitFlag: Boolean = false

    /**
     * Game-view state, null until its update method parses a usable value;
     * welveNor_setClickableArea reads all five on each call, so an update only takes effect on the
     * next call to it.
     */
    private var gameStatus: String? = null
    /**
     * Sizes and rects stay in the units the page sent; welveNor_setClickableArea multiplies them
     * by the display density.
     */
    private var gameSize: List<Float>? = null
    private var gameRect: List<Float>? = null
    private var gameExitRect: List<Float>? = null
    private var gameSpin: String? = null

    /**
     * Any text that is not a JSON object gives null rather than an exception: null (read as the
     * empty string) and plain words such as "game" both count, so every reader below returns null
     * for such input.
     */
    private fun message(param: String?): JSONObject? = try {
        JSONObject(param ?: "")
    } catch (e: Exception) {
        null
    }

    /**
     * The "data" member must itself be a JSON object; a string or a number there also gives null.
     */
    private fun data(param: String?): JSONObject? = message(param)?.optJSONObject("data")

    /** A value of the message's data as text; null when it is absent or empty. */
    private fun dataString(param: String?, key: String): String? =
        data(param)?.opt(key)?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotEmpty() }

    /**
     * Gives all values or none: the list follows the order of the keys, and a single missing or
     * non-numeric key makes the whole result null.
     */
    private fun dataNumbers(param: String?, vararg keys: String): List<Float>? {
        val data = data(param) ?: return null
        // The return inside the map lambda leaves dataNumbers itself, which works because map is
        // inline; optDouble yields NaN for an absent or unparsable value. Example: keys width and
        // height with data {"width":360,"height":"x"} give 360f, then NaN for height, so the
        // result is null.
        return keys.map { data.optDouble(it).takeIf { value -> !value.isNaN() }?.toFloat() ?: return null }
    }

    /** Answers the page in webView, on the UI thread. */
    private fun send(context: Context, webView: WebView, method: String, data: Any?) {
        // data passes through JSONObject.put, so a String becomes a quoted JSON string, a
        // JSONObject stays an object and null becomes JSON null. Example: method
        // "orientation_changed" with data "1" gives
        // window.onNativeMessage({"method":"orientation_changed","data":"1"}). When context is not
        // an Activity, the script is posted to the view's own queue instead.
        val js = "window.onNativeMessage(${JSONObject().put("method", method).put("data", data ?: JSONObject.NULL)})"
        (context as? Activity)?.runOnUiThread { webView.evaluateJavascript(js, null) }
            ?: webView.post { webView.evaluateJavascript(js, null) }
    }

    /**
     * A message without "method", or with an empty one, gives null, because optString returns the
     * empty string for a missing key.
     */
    fun welveNor_getMethodJsonString(param: String?): String? = message(param)?.optString("method")?.takeIf { it.isNotEmpty() }

    /**
     * A null name and a name missing from METHOD_CODES both give null.
     */
    fun welveNor_getMethodCode(method: String?): String? = METHOD_CODES[method]

    /** The strings of this adapter are plain: there is nothing to decode. */
    fun welveNor_decryptAllString() {}

    /**
     * Fixed keys, the same on every call; the plug-in reads them through invoke and toString.
     */
    fun welveNor_getUnityAFInitCallbackKey(): String = "onAppsFlyerInit"

    fun welveNor_getUnityAFStartCallbackKey(): String = "onAppsFlyerStart"

    /**
     * These one-line methods only choose a method name for send, and that name is what the page
     * sees, so renaming one changes the message the page receives.
     */
    fun welveNor_hallOnLoadedAction(context: Context, webView: WebView, url: String?) = send(context, webView, "hall_loaded", url)

    fun welveNor_onBackPressed(context: Context, webView: WebView) = send(context, webView, "back_pressed", null)

    fun welveNor_onOrientationChanged(context: Context, webView: WebView, orientation: String?) =
        send(context, webView, "orientation_changed", orientation)

    /**
     * Readers like this one return dataString of a single key, so an absent key, a JSON null and
     * an empty value all give null.
     */
    fun welveNor_googlePayUrl(param: String?): String? = dataString(param, "url")

    fun welveNor_googlePayExit(context: Context, webView: WebView) = send(context, webView, "exit_pgpay", null)

    fun welveNor_getUserId(param: String?): String? = dataString(param, "userId")

    fun welveNor_getUserLoginToken(param: String?): String? = dataString(param, "token")

    /**
     * Unlike welveNor_getOneSignalTag, a missing "tags" value gives the text "{}" here, never
     * null. A nested object under "tags" arrives as its JSON text, for example {"level":"7"}.
     */
    fun welveNor_getLoginOneSignalTag(param: String?): String = dataString(param, "tags") ?: "{}"

    fun welveNor_getOneSignalTag(param: String?): String? = dataString(param, "tags")

    /**
     * An absent value gives false; a JSON 1 and a JSON true become "1" and "true" through
     * toString, and both give true.
     */
    fun welveNor_getPushNotificationFlag(param: String?): Boolean = dataString(param, "enable").let { it == "1" || it == "true" }

    fun welveNor_returnPushStatus(context: Context, webView: WebView, status: String?) = send(context, webView, "push_status", status)

    fun welveNor_getOrientationFlag(param: String?): String? = dataString(param, "orientation")

    fun welveNor_getGeoData(param: String?): String? = dataString(param, "url")

    fun welveNor_returnGeoResult(context: Context, webView: WebView, result: String?) = send(context, webView, "geo_result", result)

    /** Sends the request of the message (url, method, body) off the main thread; its answer goes to the page. */
    fun welveNor_httpReq(context: Context, webView: WebView, param: String?) {
        // Without a url nothing is sent, and the page gets no answer at all.
        val url = dataString(param, "url") ?: return
        // Example: "post" becomes "POST"; an absent method means GET.
        val method = (dataString(param, "method") ?: "GET").uppercase()
        val body = dataString(param, "body")
        // A separate thread is used because HttpURLConnection blocks and Android refuses network
        // calls on the main thread; send moves the answer back to the UI thread.
        thread {
            val answer = JSONObject()
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method
                // A body is written only for methods other than GET, and always with a JSON
                // content type.
                if (body != null && method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request. Codes below 400 read the normal stream
                // and the others read the error stream; that stream may be null, and then the body
                // is "".
                val code = connection.responseCode
                answer.put("code", code)
                answer.put("body", (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() } ?: "")
            } catch (e: Exception) {
                // Every failure, from a malformed url to a refused connection, still answers the
                // page, with code -1 and the exception text as the body.
                answer.put("code", -1).put("body", e.toString())
            }
            send(context, webView, "request", answer)
        }
    }

    fun welveNor_getAfUid(param: String?): String? = dataString(param, "uid")

    fun ess_getAfLogEventEventName(param: String?): String? = dataString(param, "eventName")

    fun ess_getAfLogEventData(param: String?): String? = dataString(param, "eventValue")

    /**
     * A fixed event name; the revenue and the type come from the message.
     */
    fun welveNor_getAfPurchaseLogEventName(): String = "af_purchase"

    fun welveNor_getAfPurchaseLogRevenue(param: String?): String? = dataString(param, "revenue")

    fun welveNor_getAfPurchaseLogType(param: String?): String? = dataString(param, "type")

    fun welveNor_uploadAfMediaSource(context: Context, webView: WebView, conversion: String?) =
        send(context, webView, "af_media_source", conversion)

    /**
     * Sends one message whose data object uses the page's key names; JSONObject.put drops a key
     * whose value is null, so absent arguments are left out rather than sent as null.
     */
    fun welveNor_sendNativeInfoToWeb(
        context: Context, webView: WebView, udid: String?, appsFlyerId: String?, bundleId: String?,
        release: String?, displayCutout: String?, conversion: String?
    ) = send(
        context, webView, "native_info", JSONObject()
            .put("udid", udid).put("appsflyer_id", appsFlyerId).put("bundle_id", bundleId)
            .put("release", release).put("notch_width", displayCutout).put("af_conversion", conversion)
    )

    fun welveNor_returnPushNotification(context: Context, webView: WebView, info: String?) =
        send(context, webView, "push_notification", info)

    fun welveNor_returnPushInAppMessage(context: Context, webView: WebView, info: String?) =
        send(context, webView, "push_in_app_message", info)

    fun welveNor_getShareText(param: String?): String? = dataString(param, "text")

    fun welveNor_getCopyText(param: String?): String? = dataString(param, "text")

    fun welveNor_getKeepScreenOnToggle(param: String?): String? = dataString(param, "on")

    fun welveNor_getOpenUrlUrl(param: String?): String? = dataString(param, "url")

    fun welveNor_getEmailAddress(param: String?): String? = dataString(param, "address")

    /**
     * Subject and content default to empty strings, while an absent address stays null.
     */
    fun welveNor_getEmailSubject(param: String?): String = dataString(param, "subject") ?: ""

    fun welveNor_getEmailContent(param: String?): String = dataString(param, "content") ?: ""

    fun welveNor_getOpenSchemeUrlUrl(param: String?): String? = dataString(param, "url")

    /**
     * An absent list of schemes reads as the JSON text "[]".
     */
    fun welveNor_getOpenSchemeUrlSchemes(param: String?): String = dataString(param, "schemes") ?: "[]"

    fun welveNor_getOpenSchemeUrlCode(param: String?): String = dataString(param, "code") ?: ""

    fun welveNor_getOpenSchemeUrlWebType(param: String?): String? = dataString(param, "webType")

    /** The type of a close message, or the bare type ("game", "pay") itself. */
    fun welveNor_closeSchemesUrlType(param: String?): String? = if (message(param) == null) param else dataString(param, "type")

    /**
     * The type comes from welveNor_closeSchemesUrlType, so param may be a whole message or a bare
     * type; a bare "game" answers the hall page with the data "game".
     */
    fun welveNor_exitWebViewCallJS(context: Context, webView: WebView, name: String?, param: String?) =
        send(context, webView, "close_schemes_url", welveNor_closeSchemesUrlType(param))

    fun welveNor_getPostSlotMessageData(param: String?): String? = dataString(param, "message")

    /** The area of the message as "x,y,width,height". */
    fun welveNor_getClickableAreaData(param: String?): String? =
        dataNumbers(param, "x", "y", "width", "height")?.joinToString(",")

    /**
     * Runs the message's "js" text in the given view on the UI thread, and runs nothing when the
     * text is missing; unlike send, the cast requires an Activity context.
     */
    fun welveNor_gameWebViewCallJS(context: Context, webView: WebView, param: String?) {
        val js = dataString(param, "js") ?: return
        (context as Activity).runOnUiThread { webView.evaluateJavascript(js, null) }
    }

    fun welveNor_updateGameWVStatus(param: String?) {
        // The value is replaced on every message, so a message without "status" sets it back to
        // null.
        gameStatus = dataString(param, "status")
    }

    fun welveNor_updateGameWVWidthHeight(param: String?) {
        // Two numbers, width then height; welveNor_setClickableArea uses them only when no rect
        // has been set.
        gameSize = dataNumbers(param, "width", "height")
    }

    fun welveNor_updateGameWVRect(param: String?) {
        // Four numbers in the order x, y, width, height, which welveNor_setClickableArea
        // destructures in that same order.
        gameRect = dataNumbers(param, "x", "y", "width", "height")
    }

    fun welveNor_updateGameWVExitRect(param: String?) {
        gameExitRect = dataNumbers(param, "x", "y", "width", "height")
    }

    fun welveNor_updateGameSpin(param: String?) {
        // A spin of "1" makes the hall keep no touches until a later message changes it.
        gameSpin = dataString(param, "spin")
    }

    /**
     * Places the game view at its rect (or size) and lets the hall keep the touches of the game's
     * exit rect; while the game spins, or while it is closed (status "0"), the hall keeps none.
     */
    fun welveNor_setClickableArea(hall: View, game: View?, pay: View?) {
        // Values from the page are in dp, and multiplying by density gives pixels; for example,
        // density 2 turns a width of 360 into 720.
        val density = hall.resources.displayMetrics.density
        // With no game view, the hall's touch listener is removed and none of the stored state is
        // used.
        if (game == null) {
            hall.setOnTouchListener(null)
            return
        }
        (gameRect ?: gameSize?.let { listOf(0f, 0f) + it })?.map { it * density }?.let { (x, y, width, height) ->
            (hall.context as Activity).runOnUiThread {
                // The rect takes precedence over the size, and a size alone is placed at 0,0.
                // Example: gameSize [360, 640] at density 2 becomes x 0, y 0, width 720 and height
                // 1280. Placement runs on the UI thread because it changes a view.
                game.x = x
                game.y = y
                // Assigning layoutParams back is what requests a new layout; changing width and
                // height in place alone would not.
                game.layoutParams = game.layoutParams.apply {
                    this.width = width.toInt()
                    this.height = height.toInt()
                }
            }
        }
        val exit = gameExitRect?.map { it * density }
        hall.setOnTouchListener(
            if (exit == null || gameSpin == "1" || gameStatus == "0" || pay != null) {
                // 1f..0f is an empty range because its start exceeds its end, so no coordinate
                // lies in either range; an open pay view leads here as well.
                WelveNor_ClickableAreaTouchListener(1f..0f, 1f..0f)
            } else {
                // Each range runs from an edge to that edge plus the size. Example: the exit rect
                // [10, 20, 30, 40] at density 2 gives x 20..80 and y 40..120.
                WelveNor_ClickableAreaTouchListener(exit[0]..exit[0] + exit[2], exit[1]..exit[1] + exit[3])
            }
        )
    }

    fun welveNor_getHallTopFlag(param: String?): String? = dataString(param, "top")

    fun welveNor_getToken(param: String?): String? = dataString(param, "token")

    /**
     * The game page's message is forwarded unchanged, as text, to the hall page.
     */
    fun welveNor_gameOnMessageAction(context: Context, hall: WebView, param: String?) = send(context, hall, "game_message", param)

    fun welveNor_gameOnSchemeAction(context: Context, hall: WebView, param: String?) {
        welveNor_onSchemeExitFlag = true
        send(context, hall, "game_scheme", param)
    }

    fun welveNor_payOnSchemeAction(context: Context, hall: WebView, param: String?) {
        welveNor_onSchemeExitFlag = true
        send(context, hall, "pay_scheme", param)
    }

    /**
     * Only the code and the url go into the data, and JSONObject.put drops either one when it is
     * null.
     */
    fun welveNor_gameOnLoadedAction(context: Context, hall: WebView, game: WebView, code: String?, url: String?) =
        send(context, hall, "game_loaded", JSONObject().put("code", code).put("url", url))

    fun welveNor_payOnLoadedAction(context: Context, hall: WebView, pay: WebView, code: String?, url: String?) =
        send(context, hall, "pay_loaded", JSONObject().put("code", code).put("url", url))

    fun welveNor_payOnLoadingAction(context: Context, hall: WebView, url: String?) = send(context, hall, "pay_loading", url)

    private companion object {
        // Keys are the method names that pages send; welveNor_getMethodCode returns each value
        // exactly as written, without parsing it to a number.
        val METHOD_CODES = mapOf(
            "reload" to "101", "exit" to "102", "google_pay" to "103", "login" to "104", "push_enable" to "105",
            "push_status" to "106", "set_orientation" to "107", "geo_request" to "108", "pgpay" to "201",
            "close_app" to "202", "add_tag" to "203", "af_uid" to "204", "request" to "301", "set_af_uid" to "302",
            "request_push" to "303", "ready" to "304", "onesignal_tag" to "305", "af_event" to "306",
            "game_call_js" to "401", "game_status" to "402", "game_size" to "403", "game_rect" to "404",
            "game_exit_rect" to "405", "game_spin" to "406", "af_media_source" to "407", "set_tags" to "408",
            "push_permission" to "409", "customer_user_id" to "410", "save_token" to "411", "guest_login" to "501",
            "native_info" to "1001", "open_store" to "1002", "share" to "1003", "copy" to "1004",
            "af_purchase" to "1005", "send_email" to "1006", "keep_screen_on" to "1007", "open_url" to "1008",
            "open_schemes_url" to "1009", "close_schemes_url" to "1010", "post_slot_message" to "1011",
            "set_clickable_area" to "1012", "hall_top" to "1013"
        )
    }
}
