package com.welvenor.plugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GameHelperTest : HallTestBase() {
    @Test
    fun startSdkShowsTheHallLoadingTheUrl() {
        val main = activity.findViewById<android.view.ViewGroup>(R.id.main)
        assertEquals(hall, main.getChildAt(0))
        assertEquals(HALL_URL, shadowOf(hall).lastLoadedUrl)
    }
}
