/*
 * A string callback that only logs the pay message action parameter.
 */
package com.welvenor.plugin.helpers

import android.util.Log

internal val PayOnMessageActionLogger = { param: String ->
    Log.d("CommonHelper", "Pay-onMessageAction param: $param")
}
