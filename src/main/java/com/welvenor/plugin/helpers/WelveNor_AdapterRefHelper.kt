/*
 * Gives each of a set of string names a fixed enum constant, so that code can refer to a constant
 * instead of writing the literal. All but one of the strings are short identifiers.
 * ADAPTER_CLASS_NAME instead holds a fully qualified class name. The enum has no methods, so
 * callers read each string through the value property.
 */
package com.welvenor.plugin.helpers

/**
 * Every entry must pass a string, because the constructor has no default. For example,
 * GET_METHOD_CODE_REF.value is "welveNor_getMethodCode", while its name property is
 * "GET_METHOD_CODE_REF".
 */
enum class WelveNor_AdapterRefHelper(val value: String) {
    /**
     * This is the only value with dots in it, and it names a class in package
     * com.plugin.catnipcoingleaming rather than this file's package. The compiler does not link
     * the string to that class, so moving or renaming the class will not be flagged here.
     */
    ADAPTER_CLASS_NAME("com.plugin.catnipcoingleaming.WelveNor_GmHelper"),
    /**
     * These four values have no welveNor_ prefix, so they differ in form from the welveNor_
     * names below.
     */
    GET_ORIENTATION_REF("orientation"),
    /**
     * The three interface-name values differ in spelling: this one says "Interface", while the pay
     * and game values use "Inter".
     */
    HALL_JS_INTERFACE_NAMES_REF("hallJsInterfaceName"),
    PAY_JS_INTERFACE_NAMES_REF("payJsInterName"),
    GAME_JS_INTERFACE_NAMES_REF("gameJsInterName"),
    /**
     * The welveNor_ values are all distinct, so a value maps back to at most one constant. Any
     * new entry should keep that true, or a lookup by value becomes ambiguous.
     */
    GET_METHOD_CODE_REF("welveNor_getMethodCode"),
    /**
     * The value ends in "JsonString", which is more than the constant name's "STRING" suggests.
     * Match on the value, not on the constant name.
     */
    GET_METHOD_STRING_REF("welveNor_getMethodJsonString"),
    HALL_ON_LOADED_ACTION_REF("welveNor_hallOnLoadedAction"),
    PAY_ON_SCHEME_ACTION_REF("welveNor_payOnSchemeAction"),
    PAY_ON_LOAD_ACTION_REF("welveNor_payOnLoadedAction"),
    PAY_ON_LOADING_ACTION_REF("welveNor_payOnLoadingAction"),
    GAME_ON_MESSAGE_ACTION_REF("welveNor_gameOnMessageAction"),
    GAME_ON_SCHEME_ACTION_REF("welveNor_gameOnSchemeAction"),
    GAME_ON_LOAD_ACTION_REF("welveNor_gameOnLoadedAction"),
    SEND_NATIVE_INFO_REF("welveNor_sendNativeInfoToWeb"),
    GET_NATIVE_INFO_REF("welveNor_getNativeInfo"),
    GET_SHARE_TEXT_REF("welveNor_getShareText"),
    GET_COPY_TEXT_REF("welveNor_getCopyText"),
    GET_KEEP_SCREEN_ON_REF("welveNor_getKeepScreenOnToggle"),
    GET_OPEN_URL_REF("welveNor_getOpenUrlUrl"),
    GET_CLOSE_SCHEMES_URL_TYPE_REF("welveNor_closeSchemesUrlType"),
    GET_POST_SLOT_MESSAGE_REF("welveNor_getPostSlotMessageData"),
    GET_SET_CLICKABLE_AREA_REF("welveNor_getClickableAreaData"),
    GET_GOOGLE_PAY_URL_REF("welveNor_googlePayUrl"),
    EXIT_GOOGLE_PAY_REF("welveNor_googlePayExit"),
    BACK_PRESSED_REF("welveNor_onBackPressed"),
    ORIENTATION_CHANGE_REF("welveNor_onOrientationChanged"),
    DECRYPTION_REF("welveNor_decryptAllString"),
    /**
     * The constant names write "AF" in capitals, but the values write "AF" here and "Af" in later
     * entries. Any string compare on these values is case-sensitive.
     */
    GET_UNITY_AF_INIT_KEY_REF("welveNor_getUnityAFInitCallbackKey"),
    GET_UNITY_AF_START_KEY_REF("welveNor_getUnityAFStartCallbackKey"),
    GET_AF_PURCHASE_LOG_NAME_REF("welveNor_getAfPurchaseLogEventName"),
    GET_AF_PURCHASE_REVENUE_REF("welveNor_getAfPurchaseLogRevenue"),
    GET_AF_PURCHASE_TYPE_REF("welveNor_getAfPurchaseLogType"),
    GET_EMAIL_ADDRESS_REF("welveNor_getEmailAddress"),
    GET_EMAIL_SUBJECT_REF("welveNor_getEmailSubject"),
    GET_EMAIL_CONTENT_REF("welveNor_getEmailContent"),
    GET_OPEN_SCHEMES_URL_REF("welveNor_getOpenSchemeUrlUrl"),
    GET_OPEN_SCHEMES_SCHEMES_REF("welveNor_getOpenSchemeUrlSchemes"),
    GET_OPEN_SCHEMES_CODE_REF("welveNor_getOpenSchemeUrlCode"),
    GET_OPEN_SCHEMES_ALPHA_REF("welveNor_getOpenSchemeUrlAlpha"),
    GET_OPEN_SCHEMES_WEB_TYPE_REF("welveNor_getOpenSchemeUrlWebType"),
    /**
     * The constant says TAGS in the plural, but the value ends in the singular "Tag".
     */
    GET_ONESIGNAL_TAGS_REF("welveNor_getOneSignalTag"),
    GET_GEO_DATA_REF("welveNor_getGeoData"),
    RETURN_GEO_RESULT_REF("welveNor_returnGeoResult"),
    RETURN_PUSH_NOTI_REF("welveNor_returnPushNotification"),
    RETURN_PUSH_IN_APP_NOTI_REF("welveNor_returnPushInAppMessage"),
    RETURN_PUSH_STATUS_REF("welveNor_returnPushStatus"),
    GET_PUSH_NOTIFICATION_FLAG_REF("welveNor_getPushNotificationFlag"),
    GET_USER_ID_REF("welveNor_getUserId"),
    GET_USER_LOGIN_TOKEN_REF("welveNor_getUserLoginToken"),
    GET_LOGIN_ONE_SIGNAL_TAG_REF("welveNor_getLoginOneSignalTag"),
    GET_ORIENTATION_FLAG_REF("welveNor_getOrientationFlag"),
    HTTP_REQ_METHOD_REF("welveNor_httpReq"),
    /**
     * These two values start with ess_ rather than welveNor_, so a search by the welveNor_
     * prefix will not find them.
     */
    GET_APPSFLYER_LOG_EVENT_EVENT_NAME_REF("ess_getAfLogEventEventName"),
    GET_APPSFLYER_LOG_EVENT_INFO_REF("ess_getAfLogEventData"),
    /**
     * After the two ess_ entries, the values go back to the welveNor_ prefix.
     */
    ON_SCHEME_EXIT_FLAG_REF("welveNor_onSchemeExitFlag"),
    UPLOAD_AF_MEDIA_SOURCE_REF("welveNor_uploadAfMediaSource"),
    EXIT_WEB_JS_REF("welveNor_exitWebViewCallJS"),
    GAME_WEB_VIEW_CALL_JS_REF("welveNor_gameWebViewCallJS"),
    UPDATE_GAME_STATUS_REF("welveNor_updateGameWVStatus"),
    UPDATE_GAME_WIDTH_HEIGHT_REF("welveNor_updateGameWVWidthHeight"),
    UPDATE_GAME_RECT_REF("welveNor_updateGameWVRect"),
    UPDATE_GAME_EXIT_RECT_REF("welveNor_updateGameWVExitRect"),
    UPDATE_GAME_SPIN_REF("welveNor_updateGameSpin"),
    SET_CLICKABLE_AREA_REF("welveNor_setClickableArea"),
    GET_HALL_TOP_FLAG_REF("welveNor_getHallTopFlag"),
    GET_AF_UID_REF("welveNor_getAfUid"),
    /**
     * The last constant has no trailing semicolon. A semicolon must be added here before any
     * property or method can follow the entries.
     */
    GET_TOKEN_REF("welveNor_getToken")
}
