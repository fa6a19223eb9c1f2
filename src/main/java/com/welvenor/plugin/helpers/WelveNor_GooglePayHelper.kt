/*
 * Opens a payment URL in a Custom Tab from a browser package that is picked once and cached. It
 * then watches this app's own task to see when the web view activity is back on top, and at that
 * point asks the shared hall web view to exit Google Pay. On first use, start binds the Custom
 * Tabs service, stores the connected client and calls itself again. That second pass opens the tab
 * with a session whose navigation callback restarts the watcher. The client, the cached package
 * name and sendJob are shared object state.
 */
package com.welvenor.plugin.helpers

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection

import com.welvenor.plugin.WelveNor_WebViewActivity
import com.welvenor.plugin.customWebView.WelveNor_WebViewHolder

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object WelveNor_GooglePayHelper {
    internal val TAG = WelveNor_GooglePayHelper::class.java.name
    /**
     * Set when the service connects and cleared when it disconnects; while it is non-null, start
     * skips binding and opens the tab directly.
     */
    internal var client: CustomTabsClient? = null
    /**
     * Null means either not looked up yet or no package found, so in both cases the lookup runs
     * again on the next call.
     */
    private var packageNameForGooglePay: String? = null

    /**
     * The context is cast to Activity, so callers must pass one. The callback runs on every
     * navigation event the tab reports, not just once.
     */
    fun start(context: Context, url: String, callback: () -> Unit) {
        Log.d(TAG, "start")

        val activity = context as Activity
        if (client != null) {
            val callbackObj = object : CustomTabsCallback() {
                override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                    Log.d(TAG, "onNavigationEvent: $navigationEvent")
                    Log.d(TAG, "onNavigationEvent extras: $extras")
                    callback()
                }
            }
            // The session links callbackObj to the tab opened below, which is how navigation
            // events reach the callback.
            val session = client!!.newSession(callbackObj)

            val customTabsIntent = CustomTabsIntent.Builder(session).build()
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } else {
            val mConnection = object : CustomTabsServiceConnection() {
                override fun onServiceDisconnected(name: ComponentName) {
                    client = null
                    Log.d("GSGooglePayHelper", "onCustomTabsServiceConnected: disconnected")
                }

                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    mClient: CustomTabsClient
                ) {
                    Log.d(TAG, "onCustomTabsServiceConnected: connected")
                    client = mClient

                    // The client is now set, so this nested call takes the first branch and opens
                    // the tab.
                    start(context, url) {
                        Log.d(TAG, "callback invoked")
                        // Both branches start a watcher. The check only cancels a running one
                        // first, so two loops never poll at the same time when events repeat.
                        if (sendJob != null) {
                            sendJob?.cancel()
                            sendJob = null

                            startObserveTopActivityJob(context)
                        } else {
                            startObserveTopActivityJob(context)
                        }
                    }
                }
            }

            // When no installed browser supports Custom Tabs, this returns without opening
            // anything and without exiting Google Pay.
            val packageNameForGooglePay = getPackageNameForGooglePay(context) ?: return
            // Bound through the application, as the client is kept past this activity.
            val ok = CustomTabsClient.bindCustomTabsService(
                activity.applicationContext,
                packageNameForGooglePay,
                mConnection
            )

            // If binding fails, the web view is told to leave Google Pay so it does not wait for a
            // tab that will never open.
            if (!ok) {
                val hallWebView = WelveNor_WebViewHolder.hallWebView
                if (hallWebView != null) {
                    Log.d(TAG, "bindCustomTabsService fail")
                    WelveNor_CommonHelper.welveNor_exitGooglePay(context, hallWebView)
                }
            }
        }
    }

    /**
     * Holds the most recent watcher; startObserveTopActivityJob overwrites it without cancelling
     * the previous one.
     */
    var sendJob: Job? = null

    fun startObserveTopActivityJob(context: Context) {
        Log.d(TAG, "startObserveTopActivityJob")

        val activityManager =  context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // LAZY start means sendJob is assigned before the body can run; the job starts explicitly
        // at the end of this method.
        sendJob = GlobalScope.launch(Dispatchers.Main, start = CoroutineStart.LAZY) {
            while (true) {
                val tasks = activityManager.appTasks
                if (tasks.isNullOrEmpty()) {
                    // Waits as a sample does, so the main thread runs on and a cancel is seen.
                    delay(2000)
                    continue
                }

                // A missing top activity becomes an empty string, which never matches the class
                // name below, so polling continues.
                val topActivity = tasks[0].taskInfo.topActivity
                val topActivityClassName = topActivity?.className ?: ""

                Log.d("topActivityClassName", "topActivityClassName: $topActivityClassName")

                // The wait comes before the comparison, so exit happens about two seconds after
                // the matching sample. For example, a sample at 0 s that shows the web view leads
                // to an exit at about 2 s.
                delay(2000)
                if (topActivityClassName == WelveNor_WebViewActivity::class.java.name) {
                    Log.d("topActivityClassName", "call exit_pgpay")
                    val hallWebView = WelveNor_WebViewHolder.hallWebView
                    if (hallWebView != null) {
                        WelveNor_CommonHelper.welveNor_exitGooglePay(context, hallWebView)
                    }
                    // This marks the coroutine cancelled, but the loop runs on until its next
                    // delay throws, which ends the job.
                    cancel()
                }
            }
        }

        Log.d(TAG, "startObserveTopActivityJob job start")
        sendJob!!.start()
    }

    /**
     * Priority order: no candidates gives null, one candidate is used as is, and otherwise the
     * default handler is chosen if it supports Custom Tabs and no app claims specific URLs. After
     * that come the four Chrome package names in the order listed; if none is present the result
     * stays null.
     */
    private fun getPackageNameForGooglePay(context: Context): String? {
        if (packageNameForGooglePay != null) return packageNameForGooglePay

        val pm = context.packageManager
        // A generic https URL, used only to ask which apps handle ordinary web links.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"))

        // Get default VIEW intent handler.
        var defaultViewHandlerPackageName: String?
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        } else {
            defaultViewHandlerPackageName = null
        }

        // Get all apps that can handle VIEW intents.
        val packagesSupportingCustomTabs = ArrayList<String>()
        val resolvedActivityList =
            pm.queryIntentActivities(activityIntent, 0)
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            // Only packages that also expose the Custom Tabs connection service are kept.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            packageNameForGooglePay = null
        } else if (packagesSupportingCustomTabs.size == 1) {
            packageNameForGooglePay = packagesSupportingCustomTabs[0]
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
            && !hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(
                defaultViewHandlerPackageName
            )
        ) {
            // Example: two supporting packages, the default handler is one of them, and no
            // specialized handlers exist, so the default is chosen.
            packageNameForGooglePay = defaultViewHandlerPackageName
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            packageNameForGooglePay = "com.android.chrome"
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            packageNameForGooglePay = "com.chrome.beta"
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            packageNameForGooglePay = "com.chrome.dev"
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            packageNameForGooglePay = "com.google.android.apps.chrome"
        }

        Log.d(
            "getPackageNameForGooglePay",
            "getPackageNameForGooglePay package name: $packageNameForGooglePay"
        )
        return packageNameForGooglePay
    }

    /**
     * Returns true if any handler's filter names both an authority and a path, meaning some app
     * claims particular URLs; a RuntimeException makes the result false.
     */
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            val handlers = pm.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER
            )
            if (handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // Filters missing authorities or paths count as generic web handlers and are
                // skipped.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
            Log.e(
                "hasSpecializedHandlerIntents",
                "Runtime exception while getting specialized handlers"
            )
        }
        return false
    }
}
