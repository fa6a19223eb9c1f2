/*
 * Lets touches inside a fixed x and y rectangle pass through, and forwards every other touch to
 * the pay web view, or to the game web view when no pay view is held; it always returns false, so
 * it never consumes a touch.
 */
package com.welvenor.plugin.helpers

import android.view.MotionEvent
import android.view.View
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

class WelveNor_ClickableAreaTouchListener(
    private val xRange: ClosedFloatingPointRange<Float>,
    private val yRange: ClosedFloatingPointRange<Float>
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val point = event?.let { Pair(it.x, it.y) }
        if (point != null) {
            val (x, y) = point
            // Both ranges are closed, so a touch exactly on an edge counts as inside.
            if (x in xRange && y in yRange) {
                return false // 不处理触摸事件，放行给下层视图
            }
        }

        // 否则继续向下传递触摸事件
        if (event != null) {
            WelveNor_WebViewHolder.payWebView?.dispatchTouchEvent(event) ?: WelveNor_WebViewHolder.gameWebView
                ?.dispatchTouchEvent(event)
        }
        return false
    }
}
