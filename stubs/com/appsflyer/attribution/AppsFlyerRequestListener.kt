// Stand-in for the AppsFlyer SDK's request listener (see com/appsflyer/AppsFlyerLib in stubs/).
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(errCode: Int, errDesc: String)
}
