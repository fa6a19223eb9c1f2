/*
 * Robolectric tests of the activity that hosts the hall web view: its full-screen landscape
 * window, the JSON messages it sends into the page on back press and orientation change, the image
 * chooser and location prompt served through the web view's chrome client, and teardown. The tests
 * reach the activity, the web view and the page's output through the helpers of HallTestBase
 * (activity, hall, post, js, openHall, closeHall).
 */
package com.welvenor.plugin

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Rect
import android.location.LocationManager
import android.net.Uri
import android.view.DisplayCutout
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

class WebViewActivityTest : HallTestBase() {
    @Test
    fun opensFullScreenInTheAdaptersOrientationAndKeepsTheNotchWidth() {
        // The hall is closed and reopened so that the activity starts only after the fake cutout
        // is set on the default display.
        closeHall()
        // The cutout's bounding rect spans x from 100 to 220, so the notch width the page should
        // get is 220 - 100 = 120.
        val cutout = DisplayCutout(Insets.of(0, 60, 0, 0), null, Rect(100, 0, 220, 60), null, null)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(cutout)
        openHall()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        // The native_info message is posted so that the output checked below carries notch_width,
        // quoted as a string.
        post("native_info", "{}")
        assertTrue(js()!!.contains(""""notch_width":"120""""))
    }

    @Test
    fun backPressAndOrientationChangeTellTheHall() {
        activity.onBackPressed()
        assertTrue(js()!!.contains(""""method":"back_pressed""""))
        activity.onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The data is Configuration's raw orientation constant, sent as a string: landscape is 2
        // and portrait is 1.
        assertTrue(js()!!.contains(""""method":"orientation_changed","data":"2""""))
        activity.onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(js()!!.contains(""""method":"orientation_changed","data":"1""""))
    }

    @Test
    fun imageChooserHandsThePageEveryPickedUriOrNull() {
        val got = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { got += it?.toList() }
        val chrome = shadowOf(hall).webChromeClient
        chrome.onShowFileChooser(hall, callback, null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The first chooser request must start an ACTION_PICK activity with request code 9000.
        assertEquals(Intent.ACTION_PICK to 9000, pick.intent.action to pick.requestCode)
        val a = Uri.parse("content://media/1")
        val b = Uri.parse("content://media/2")
        // The result carries a in its clip data and b as its data, and the expected list a, b puts
        // clip items before the data URI.
        val result = Intent().setData(b).apply { clipData = ClipData.newRawUri("", a) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result)
        chrome.onShowFileChooser(hall, callback, null)
        // A second request, cancelled with no data, must hand the callback null rather than an
        // empty list.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(a, b), null), got)
    }

    @Test
    fun locationPromptAsksForPermissionAndAnswersThePage() {
        val answers = mutableListOf<Boolean>()
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(hall).webChromeClient.onGeolocationPermissionsShowPrompt("https://hall.example.com", callback)
        // The prompt is expected to ask for the location permission with request code 9001.
        assertEquals(9001, shadowOf(activity).lastRequestedPermission.requestCode)
        // Both results pass empty arrays, so the answer comes from whether the app holds fine
        // location: false before the grant, true after it.
        activity.onRequestPermissionsResult(9001, arrayOf(), intArrayOf())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(9001, arrayOf(), intArrayOf())
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun destroyClearsTheWebViews() {
        // The web view is kept here because closing the hall clears the holder's reference to it.
        val view = hall
        closeHall()
        assertTrue(shadowOf(view).wasDestroyCalled())
        assertNull(WelveNor_WebViewHolder.hallWebView)
    }
}
