// Stand-in for the OneSignal SDK (push service), which no registry here serves. It keeps what it is
// given (app id, login, tags, subscription, click listeners and permission requests) and sends nothing.
package com.onesignal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.onesignal.inAppMessages.IInAppMessageClickListener
import com.onesignal.notifications.INotificationClickListener

object OneSignal {
    var appId: String? = null
        private set
    var externalId: String? = null
        private set
    var jwtBearerToken: String? = null
        private set
    private var context: Context? = null

    val isInitialized: Boolean
        get() = appId != null

    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
        this.context = context.applicationContext
        this.appId = appId
    }

    @JvmStatic
    fun login(externalId: String) = login(externalId, null)

    @JvmStatic
    fun login(externalId: String, jwtBearerToken: String?) {
        this.externalId = externalId
        this.jwtBearerToken = jwtBearerToken
    }

    object Notifications {
        val permissionRequests = mutableListOf<Boolean>()
        val clickListeners = mutableListOf<INotificationClickListener>()

        /** Records the request; answers whether the app holds the notification permission. */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean {
            permissionRequests += fallbackToSettings
            // Shows no prompt: unlike the OneSignal SDK, which asks the user for the notification
            // permission, this stub only reports whether the permission is already granted.
            return context?.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        }

        fun addClickListener(listener: INotificationClickListener) {
            clickListeners += listener
        }
    }

    object InAppMessages {
        val clickListeners = mutableListOf<IInAppMessageClickListener>()

        fun addClickListener(listener: IInAppMessageClickListener) {
            clickListeners += listener
        }
    }

    object User {
        val tags = mutableMapOf<String, String>()

        fun addTags(tags: Map<String, String>) {
            this.tags += tags
        }

        object pushSubscription {
            var optedIn = true
                private set

            fun optIn() {
                optedIn = true
            }

            fun optOut() {
                optedIn = false
            }
        }
    }
}
