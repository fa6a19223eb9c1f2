/*
 * A WebView subclass that runs JavaScript, can expose a postMessage bridge under each given
 * interface name, and reports page events to a delegate built from four lambdas. Navigation
 * requests pass through CustomWebViewClient, which reports every URL as loading and intercepts it
 * when it contains a registered scheme. Finished pages are reported as loaded. The chrome client
 * answers geolocation prompts using the device location setting and app permission, and opens an
 * image picker for file inputs. It keeps the pending callbacks in public fields so the host can
 * complete them later. Call setDelegate and setSchemes before loading content, because earlier
 * events find a null delegate or an empty scheme list and are not delivered.
 */
package com.welvenor.plugin.customWebView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.location.LocationManagerCompat

import com.welvenor.plugin.helpers.WelveNor_LocationHelper

private const val TAG = "CustomWebView"

@SuppressLint("SetJavaScriptEnabled")
class WelveNor_CustomWebView(
    context: Context,
    postMessage: Boolean,
    val name: String,
    private val javascriptInterfaceNames: List<String>,
    private val isSafeMode: Boolean = false
) :
    WebView(context) {

    /**
     * Scheme strings are matched as substrings of URLs, not as URL schemes; while the list is
     * empty, no navigation is intercepted.
     */
    private var schemes: List<String> = emptyList()

    init {
        // At least one name is required even when postMessage is false and no interface is added.
        if (javascriptInterfaceNames.isEmpty()) {
            throw Exception("javaScriptInterface name cannot be empty.")
        }
        initView(context,postMessage)
        schemes = emptyList()
    }

    /*
     *    init functions
     ** */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView(context: Context,postMessage: Boolean) {
        // The FOCUSABLE constant form of setFocusable exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(View.FOCUSABLE)
        }
        isFocusableInTouchMode = true
        val wvSettings = settings
        wvSettings.setSupportZoom(false)
        wvSettings.domStorageEnabled = true
        wvSettings.setGeolocationEnabled(true)
        wvSettings.supportMultipleWindows()
        wvSettings.javaScriptEnabled = true
        // Safe Browsing can only be set from API 26, so on older devices safe mode changes
        // nothing.
        if(isSafeMode){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wvSettings.safeBrowsingEnabled = true
            }
        }
        webViewClient = CustomWebViewClient()
        if(postMessage) {
            // The same bridge is registered under every name, so a call through any of them ends
            // in onMessageAction.
            for (item in javascriptInterfaceNames) {
                this.addJavascriptInterface(JavaScriptInterface(), item)
            }
        }
        webChromeClient = object : WebChromeClient() {

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                Log.d(TAG, "onGeolocationPermissionsShowPrompt called")
                // These are stored so the prompt can be answered from outside after the permission
                // request returns; this method does not answer it on that path.
                geoInfoCallback = callback
                geoOrigin = origin
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val isLocationEnabled = LocationManagerCompat.isLocationEnabled(lm)
                // Context must be an Activity, or this cast throws ClassCastException.
                val activity = context as Activity
                if (isLocationEnabled) {
                    Log.d(TAG, "onGeolocationPermissionsShowPrompt isLocationEnabled true")
                    if (!WelveNor_LocationHelper.hasAccessPermissions(activity)) {
                        Log.d(
                            TAG,
                            "onGeolocationPermissionsShowPrompt No location permission"
                        )
                        WelveNor_LocationHelper.requestLocationPermission(activity)
                    } else {
                        Log.d(
                            TAG,
                            "onGeolocationPermissionsShowPrompt has location permission"
                        )
                        // Grants access for this origin without asking WebView to retain the
                        // decision.
                        callback?.invoke(origin, true, false)
                    }
                } else {
                    Log.d(TAG, "onGeolocationPermissionsShowPrompt isLocationEnabled false")
                    // When device location services are off, the request is denied outright.
                    callback?.invoke(origin, false, false)
                }
            }
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Log.d(TAG, "onShowFileChooser called")
                // The host must later invoke this with the picked Uris, or with null on cancel, so
                // the file input can finish.
                uploadImages = filePathCallback
                val intent = Intent()
                intent.action = Intent.ACTION_PICK
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*")
                (context as Activity).startActivityForResult(intent, 9000)
                // Returning true tells WebView the chooser is handled here and the stored callback
                // will be answered.
                return true
            }
        }
    }

    /*
     *  Other functions
     ** */
    var uploadImages: ValueCallback<Array<Uri>>? = null
    var geoInfoCallback: GeolocationPermissions.Callback? = null
    var geoOrigin: String? = null

    /**
     * Replaces the whole list; it is read on every navigation and every page finish.
     */
    fun setSchemes(input:List<String>){
        Log.d(TAG, "setSchemes input: $input")
        schemes = input
    }

    /*
     *    Delegate function
     ** */
    private var delegate: ViewDelegateListener? = null

    /**
     * Wraps the lambdas in a listener, replacing any earlier delegate.
     */
    fun setDelegate(
        onMessageAction : (String)->Unit,
        onSchemeAction : (String)->Unit,
        onLoadedAction : (String)->Unit,
        onLoadingAction : (String)->Unit
    ) {
        delegate = object : ViewDelegateListener {
            override fun onMessageAction(param: String) {
                onMessageAction.invoke(param)
            }
            override fun onLoadedAction(url: String) {
                onLoadedAction.invoke(url)
            }

            override fun onLoadingAction(url: String) {
                onLoadingAction.invoke(url)
            }

            override fun onSchemeAction(param: String) {
                onSchemeAction.invoke(param)
            }

        }
    }

    interface ViewDelegateListener {
        fun onMessageAction(param:String)
        fun onLoadedAction(url:String)
        fun onLoadingAction(url:String)
        fun onSchemeAction(param:String)
    }

    @SuppressLint("JavascriptInterface")
    internal inner class JavaScriptInterface {
        /**
         * Only annotated methods are callable from page JavaScript, and WebView runs them on its
         * own background thread, not the UI thread.
         */
        @JavascriptInterface
        fun postMessage(msg: String) {
            delegate?.onMessageAction(msg)
        }
    }

    /*
     *    Util class
     ** */
    internal inner class CustomWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(webview: WebView?, request: WebResourceRequest?): Boolean {
            // A null request gives the text "null" here, not an exception.
            val urlString = request?.url.toString()
            Log.d(TAG, "shouldOverrideUrlLoading urlString: $urlString")
            // This fires for every request, including ones intercepted below.
            delegate?.onLoadingAction(urlString)
            for(scheme in schemes) {
                Log.d(TAG, "shouldOverrideUrlLoading scheme: $scheme")
                val isSchemeContain = urlString.contains(scheme, true)
                Log.d(TAG, "shouldOverrideUrlLoading isSchemeContain: $isSchemeContain")
                if (isSchemeContain) {
                    Log.d(TAG, "shouldOverrideUrlLoading call onSchemeAction scheme: $scheme, url: $urlString")
                    delegate?.onSchemeAction("$scheme,$urlString")
                    return true
                }
            }
            // False lets WebView load the URL itself.
            return false
        }
        override fun onPageFinished(webview: WebView?, url: String?) {
            super.onPageFinished(webview, url)
            // Unlike the check above, this one is case-sensitive and reports every matching
            // scheme, not just the first.
            for(scheme in schemes) {
                if(url != null) {
                    if (url.contains(scheme)) {
                        delegate?.onSchemeAction("$scheme,$url")
                    }
                }
            }
            // The loaded callback comes after any scheme callbacks for the same page.
            if (url != null) {
                delegate?.onLoadedAction(url)
            }
        }
    }
}
