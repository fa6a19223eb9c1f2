/*
 * Hosts the full-screen web view that WelveNor_GameHelper launches with a "url" extra. onCreate
 * reads a screen orientation by reflection, sets immersive, cutout-aware window flags and hands
 * the URL to WelveNor_HallWebHelper. updateDisplayCutout reports the notch width in dp to
 * WelveNor_CommonHelper. The page's pending file-chooser and geolocation callbacks live on
 * WelveNor_WebViewHolder.hallWebView, and this activity completes them from onActivityResult and
 * onRequestPermissionsResult. Back presses, orientation changes and teardown are delegated to
 * WelveNor_CommonHelper.
 */
package com.welvenor.plugin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import com.welvenor.plugin.helpers.WelveNor_AdapterRefHelper
import com.welvenor.plugin.helpers.WelveNor_CommonHelper
import com.welvenor.plugin.helpers.WelveNor_HallWebHelper
import com.welvenor.plugin.helpers.WelveNor_LocationHelper
import com.smarx.notchlib.NotchScreenManager
import kotlin.math.roundToInt

class WelveNor_WebViewActivity : Activity() {

    /**
     * Requested orientation. It stays 0 unless the adapter lookup succeeds, and 0 is
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    private var orientation: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        var url: String? = null
        try {
            Log.d(TAG, "onCreate: setting orientation.")
            // The class and field names come from WelveNor_AdapterRefHelper, and the class needs a
            // public no-argument constructor. The field value goes through toString().toInt(), so
            // a value of 1 gives 1 and null gives 0. Any exception, such as a missing class or
            // field or non-integer text, leaves orientation at 0.
            val clazz = Class.forName(WelveNor_AdapterRefHelper.ADAPTER_CLASS_NAME.value)
            val constructor = clazz.getConstructor()
            val instance = constructor.newInstance()
            val field = clazz.getDeclaredField(WelveNor_AdapterRefHelper.GET_ORIENTATION_REF.value)
            field.isAccessible = true
            orientation = field.get(instance)?.toString()?.toInt() ?: 0
        } catch ( e: Exception){
            Log.d(TAG, "onCreate: no orientation found in adapter, ${e.message}")
        }
        setRequestedOrientation(orientation)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Short-edges cutout mode exists only from API 28. It lets content extend into the notch
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        hideSystemUI()
        // The notch width is handled in the callback inside updateDisplayCutout. This runs before
        // the layout is set.
        updateDisplayCutout()
        setContentView(R.layout.activity_unity)


        // Without a url extra nothing is loaded, and the screen shows only the bare layout.
        if (intent.extras != null) {
            url = intent.extras?.getString("url")
        }


        // if there is a url, initialise the webview with it
        url?.let { WelveNor_HallWebHelper.initialiseHall(this, it) }

        //always do this at the end after calling function
        super.onCreate(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        Log.d("onBackPressed", "onBackPressed called")

        // super is not called, so Back does not finish the activity unless the helper does so.
        WelveNor_CommonHelper.welveNor_onBackPressedHandling(this)
    }

    override fun onResume() {
        // Immersive flags are reapplied each time the activity returns to the foreground, because
        // the system can show the bars again while it is away.
        hideSystemUI()
        super.onResume()
    }

    override fun onDestroy() {
        // Web view cleanup runs before super.onDestroy, while the activity is still valid.
        WelveNor_CommonHelper.welveNor_clearWebView(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 9000 is the file-chooser request. Multi-select items come from clipData, then the single
        // data URI is added. If nothing was collected, the pending callback gets null, as on cancel.
        if (requestCode == 9000) {
            // For example, picking two images gives two clipData items. If dataString is also set,
            // it is appended, and the callback then receives three URIs.
            val resultsList: MutableList<Uri> = mutableListOf()

            Log.d("onActivityResult", "onActivityResult result code: $resultCode ")
            when (resultCode) {
                RESULT_OK -> {
                    if (data != null) {
                        val dataString = data.dataString
                        val clipData = data.clipData

                        if (clipData != null) {
                            for (i in 0 until clipData.itemCount) {
                                val item = clipData.getItemAt(i)
                                val uri = item.uri
                                resultsList.add(uri)
                            }
                        }

                        if (dataString != null) {
                            val uri = Uri.parse(dataString)
                            resultsList.add(uri)
                        }
                    }
                    Log.d("onActivityResult", "onActivityResult result list: $resultsList")
                    if (resultsList.isNotEmpty()) {
                        WelveNor_WebViewHolder.hallWebView?.uploadImages
                            ?.onReceiveValue(resultsList.toTypedArray())
                        // Clearing the callback after delivery keeps it from being invoked twice.
                        WelveNor_WebViewHolder.hallWebView?.uploadImages = null
                    } else {
                        WelveNor_WebViewHolder.hallWebView?.uploadImages?.onReceiveValue(null)
                        WelveNor_WebViewHolder.hallWebView?.uploadImages = null
                    }
                }
                else -> {
                    // Passing null reports that nothing was picked, for a cancel or any other
                    // result. Clearing the callback lets the next chooser register a new one.
                    WelveNor_WebViewHolder.hallWebView?.uploadImages?.onReceiveValue(null)
                    WelveNor_WebViewHolder.hallWebView?.uploadImages = null
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 9001 is handled as the location permission request. The outcome is read from the current
        // permission state through WelveNor_LocationHelper, not from grantResults. The pending
        // geolocation callback then gets geoOrigin, true or false, and false as the last argument.
        if (requestCode == 9001) {
            if (WelveNor_LocationHelper.hasAccessPermissions(this)) {
                Log.d("onRequestPermissionsResult", "granted location permission")
                WelveNor_WebViewHolder.hallWebView?.geoInfoCallback?.invoke(
                    WelveNor_WebViewHolder.hallWebView?.geoOrigin,
                    true,
                    false
                )
            } else {
                Log.d("onRequestPermissionsResult", "declined location permission")
                WelveNor_WebViewHolder.hallWebView?.geoInfoCallback?.invoke(
                    WelveNor_WebViewHolder.hallWebView?.geoOrigin,
                    false,
                    false
                )
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape and portrait are forwarded, as "2" and "1". Any other orientation value
        // does nothing, and so does a missing web view.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Обработка перехода на Landscape ориентацию
            WelveNor_WebViewHolder.hallWebView?.let {
                WelveNor_CommonHelper.welveNor_onOrientationChange(
                    this,
                    it,
                    "2"
                )
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Обработка перехода на Portrait ориентацию
            WelveNor_WebViewHolder.hallWebView?.let {
                WelveNor_CommonHelper.welveNor_onOrientationChange(
                    this,
                    it,
                    "1"
                )
            }
        }
    }


    @Suppress("DEPRECATION")
    private fun hideSystemUI() {
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge. The LAYOUT_ flags
        // lay content out as if the bars were absent, so it does not shift when they reappear.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun updateDisplayCutout() = NotchScreenManager.getInstance()
        .getNotchInfo(this@WelveNor_WebViewActivity) { notchInfo ->
            if (notchInfo != null) {
                if (notchInfo.hasNotch) {
                    // Only the first cutout rectangle is measured. Its width is converted to dp
                    // and sent as rounded text: 120 px at density 3.0 gives 40 dp and the string
                    // "40". Without a notch nothing is set.
                    val notchRect = notchInfo.notchRects.first()
                    val widthInPixels = (notchRect.right - notchRect.left).toFloat()
                    Log.d(TAG, "updateDisplayCutout left: ${notchRect.left}")
                    Log.d(TAG, "updateDisplayCutout right: ${notchRect.right}")
                    Log.d(TAG, "updateDisplayCutout top: ${notchRect.top}")
                    Log.d(TAG, "updateDisplayCutout bottom: ${notchRect.bottom}")

                    val widthInDp = convertPixelsToDp(
                        this@WelveNor_WebViewActivity,
                        widthInPixels
                    )
                    Log.d(TAG, "updateDisplayCutout dp: $widthInDp")
                    WelveNor_CommonHelper.setDisplayCutout(widthInDp.roundToInt().toString())
                }

            }
        }

    /**
     * Density is the ratio of pixels to dp, so 90 px at density 2.0 returns 45.
     */
    private fun convertPixelsToDp(context: Context, pixels: Float): Float {
        val metrics = context.resources.displayMetrics
        return pixels / metrics.density
    }

}

/**
 * File-private tag used by several of the activity's log calls. Other log calls use literal tags
 * instead.
 */
private const val TAG = "WebViewActivity"
