/*
 * Robolectric tests for two behaviours. One is which click source and report a reward video view
 * records for a click, depending on its template mode and what is clicked. The other is that both
 * unique id helpers return an MD5 of device build fields and the Android id.
 */
package com.welvenor.plugin

import android.os.Build
import android.provider.Settings
import android.view.View
import com.mbridge.msdk.video.module.MBridgeVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.zwsUniqueid.get_unique
import uts.sdk.modules.zwsUniqueid.get_uniqueByJs
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AdClickAndUniqueIdTest {
    /**
     * Builds a fresh view for each case and clicks either the call-to-action view or the video
     * view itself. Returns the recorded click source paired with the reports, and a null mode
     * leaves no template mode set.
     */
    private fun click(mode: Int?, onText: Boolean): Pair<Int, List<String>> {
        val video = MBridgeVideoView(RuntimeEnvironment.getApplication())
        video.campaignView.rewardTemplateMode = mode?.let { MBridgeVideoView.RewardTemplateMode(it) }
        (if (onText) video.ctaView else video as View).performClick()
        return video.campaignView.triggerClickSource to video.reported
    }

    @Test
    fun clickSourceAndTemplateModeDecideWhatTheAdViewIsTold() {
        assertEquals(1 to listOf("template_click"), click(902, onText = true))
        assertEquals(2 to listOf("video_play_click"), click(901, onText = false))
        assertEquals(1 to listOf("video_play_click"), click(null, onText = true))
    }

    @Test
    fun uniqueIdIsTheHexMd5OfTheDevicesBuildAndAndroidId() {
        val ids = listOf("a1", "b2").map { androidId ->
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, androidId)
            val text = Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.FINGERPRINT + androidId + "author:王小明"
            // The digest is read as a positive BigInteger in base 16, so leading zero digits are
            // dropped and the text can be shorter than 32 characters.
            val expected = BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())).toString(16)
            assertEquals(expected, get_unique())
            assertEquals(expected, get_uniqueByJs())
            expected
        }
        // Two Android ids must give two results, so the id follows the current Android id rather
        // than the first value seen.
        assertNotEquals(ids[0], ids[1])
    }
}
