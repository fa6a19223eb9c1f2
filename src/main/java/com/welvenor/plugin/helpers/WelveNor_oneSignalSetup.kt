/*
 * Requests notification permission from OneSignal, passing false as its only argument.
 */
package com.welvenor.plugin.helpers

import com.onesignal.OneSignal

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.welveNor_oneSignalSetup() {
    OneSignal.Notifications.requestPermission(false)
}
