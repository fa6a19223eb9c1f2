/*
 * Reads the Google advertising id. When one is returned, it is stored both in the caller's
 * reference and in shared preferences under udid.
 */
package com.welvenor.plugin.helpers

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.welveNor_getUdid(
    context: Context, id: Ref.ObjectRef<String>
): Int? {
    // Only IOException is caught. The Int returned is just the log call's result, or null when no
    // id comes back, so callers should read the reference instead.
    return try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id?.let {
            id.element = it
            WelveNor_CommonHelper.welveNor_spPutString(context, "udid", id.element)
            Log.d("CommonHelper", "getUdid: ${id.element}")
        }
    } catch (e: IOException) {
        Log.e("CommonHelper", "getUdid: ${e.message}")
    }
}
