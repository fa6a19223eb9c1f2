// Stand-in for the AppsFlyer SDK (ad attribution), which no registry here serves. It keeps what it
// is given, answers start at once and hands the init listener the data of an organic install.
package com.appsflyer

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var customerUserId: String? = null
        private set
    val loggedEvents = mutableListOf<Pair<String, Map<String, Any>?>>()
    private var conversionListener: AppsFlyerConversionListener? = null

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        conversionListener = listener
        return this
    }

    fun start(context: Context, devKey: String?, listener: AppsFlyerRequestListener?) {
        this.devKey = devKey ?: this.devKey
        listener?.onSuccess()
        conversionListener?.onConversionDataSuccess(mutableMapOf("af_status" to "Organic", "is_first_launch" to true))
    }

    /** Made once per install and kept in the app's preferences. */
    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: "${System.currentTimeMillis()}-${UUID.randomUUID()}".also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    fun setCustomerUserId(id: String?) {
        customerUserId = id
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?, listener: AppsFlyerRequestListener?) {
        loggedEvents += eventName to eventValues
        listener?.onSuccess()
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
