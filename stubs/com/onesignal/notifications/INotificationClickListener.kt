// Stand-in for the OneSignal SDK's notification click types (see com/onesignal/OneSignal in stubs/).
package com.onesignal.notifications

interface INotificationClickEvent

interface INotificationClickListener {
    fun onClick(event: INotificationClickEvent)
}
