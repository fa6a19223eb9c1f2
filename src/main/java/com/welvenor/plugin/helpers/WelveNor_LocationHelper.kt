/*
 * Checks for and asks for fine and coarse location together. hasAccessPermissions is true once
 * either one is granted, so coarse-only access counts as enough.
 */
package com.welvenor.plugin.helpers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

object WelveNor_LocationHelper {
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    fun hasAccessPermissions(activity: Activity): Boolean = permissions.any {
        activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The answer reaches WelveNor_WebViewActivity.onRequestPermissionsResult under 9001.
     */
    fun requestLocationPermission(activity: Activity) {
        activity.requestPermissions(permissions, 9001)
    }
}
