/*
 * Asks for notification permission only after OneSignal is initialized, and otherwise returns at
 * once.
 */
package com.welvenor.plugin.helpers

import com.onesignal.OneSignal

internal suspend fun welveNor_requestNotificationPermission() {
    if (OneSignal.isInitialized) {
        OneSignal.Notifications.requestPermission(true)
    }
}
