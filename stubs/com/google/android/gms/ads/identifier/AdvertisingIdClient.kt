// Stand-in for Google Play services' advertising id client, which no registry here serves: one
// random id for the life of the process.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    private val adId: String by lazy { UUID.randomUUID().toString() }

    class Info(val id: String?)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info(adId)
}
