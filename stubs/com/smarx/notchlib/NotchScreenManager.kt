// Small working replacement for the notch library NotchScreenManager, which no registry here
// serves: it reads the display cutout of the activity's window.
package com.smarx.notchlib

import android.app.Activity
import android.graphics.Rect
import android.os.Build

class NotchScreenManager private constructor() {

    class NotchInfo(val hasNotch: Boolean, val notchRects: List<Rect>)

    @Suppress("DEPRECATION")
    fun getNotchInfo(activity: Activity, callback: (NotchInfo?) -> Unit) {
        val rects = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.windowManager.defaultDisplay.cutout?.boundingRects.orEmpty()
        } else {
            emptyList()
        }
        callback(NotchInfo(rects.isNotEmpty(), rects))
    }

    companion object {
        private val instance = NotchScreenManager()

        @JvmStatic
        fun getInstance(): NotchScreenManager = instance
    }
}
