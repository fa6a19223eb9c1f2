/*
 * Checks the hall messages that drive OneSignal and AppsFlyer, the network requests made for the
 * page, and how push clicks are held until native_info. The OneSignal and AppsFlyer objects here
 * expose what they were given, such as tags, listeners, events and permission requests. Each test
 * therefore clears what it reads before posting. Network tests run a local HTTP server and wait
 * for replies with awaitJs.
 */
package com.welvenor.plugin

import com.alibaba.fastjson.JSON
import com.appsflyer.AppsFlyerLib
import com.onesignal.OneSignal
import com.onesignal.inAppMessages.IInAppMessageClickEvent
import com.onesignal.notifications.INotificationClickEvent
import com.sun.net.httpserver.HttpServer
import com.welvenor.plugin.helpers.WelveNor_CommonHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * One event object serves both the notification and the in-app click listeners. Its id is what the
 * tests look for in stored and sent JSON.
 */
class HallPushClick(val id: String) : INotificationClickEvent, IInAppMessageClickEvent

class HallPushMessagesTest : HallTestBase() {
    private val af = AppsFlyerLib.getInstance()
    /**
     * Holds the /slow handler until the test counts down, with a five second limit so the server
     * thread cannot wait forever.
     */
    private val gate = CountDownLatch(1)

    /**
     * Builds the exact script the hall receives for method m and data d, so answers compare as
     * whole strings.
     */
    private fun msg(m: String, d: Any) = "window.onNativeMessage(${JSONObject().put("method", m).put("data", d)})"

    /** Runs block with the base url of a server on 127.0.0.1 that answers "METHOD:body" (500 under /fail). */
    private fun server(block: (String) -> Unit) {
        // Port 0 lets the system pick a free port, and the real one is read back from the server
        // address.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            if (ex.requestURI.path == "/slow") gate.await(5, TimeUnit.SECONDS)
            val b = "${ex.requestMethod}:${ex.requestBody.readBytes().decodeToString()}".toByteArray()
            // Every path except /fail answers 201, so a 201 in a reply shows the status came from
            // the server.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/fail") 500 else 201, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        s.start()
        // stop(0) in finally shuts the server down even when an assertion in block fails.
        try { block("http://127.0.0.1:${s.address.port}") } finally { s.stop(0) }
    }

    @Test
    fun loginLogsInAddsTagsAndRegistersClickListeners() {
        OneSignal.User.tags.clear()
        OneSignal.Notifications.clickListeners.clear()
        OneSignal.InAppMessages.clickListeners.clear()
        // One login message sets the external id, the bearer token and the tags, and adds one
        // listener to each click list.
        post("login", """{"userId":"u104","token":"tk104","tags":{"vip":"1"}}""")
        assertEquals("u104", OneSignal.externalId)
        assertEquals("tk104", OneSignal.jwtBearerToken)
        assertEquals(mapOf("vip" to "1"), OneSignal.User.tags)
        assertEquals(1, OneSignal.Notifications.clickListeners.size)
        assertEquals(1, OneSignal.InAppMessages.clickListeners.size)
    }

    @Test
    fun guestLoginLogsInWithoutToken() {
        OneSignal.login("x", "old")
        post("guest_login", """{"userId":"g501"}""")
        assertEquals("g501", OneSignal.externalId)
        // A guest login after a login with a token leaves no token set.
        assertNull(OneSignal.jwtBearerToken)
    }

    @Test
    fun pushEnableOptsOutAndIn() {
        post("push_enable", """{"enable":"0"}""")
        assertFalse(OneSignal.User.pushSubscription.optedIn)
        post("push_enable", """{"enable":"1"}""")
        assertTrue(OneSignal.User.pushSubscription.optedIn)
    }

    @Test
    fun pushStatusReachesTheHall() {
        post("push_status", "{}")
        // The opt-in state is sent as the text "true" or "false".
        assertEquals(msg("push_status", "${OneSignal.User.pushSubscription.optedIn}"), js())
    }

    @Test
    fun requestPushAndPushPermissionRequestThePermission() {
        OneSignal.initWithContext(activity, "app")
        for (m in listOf("request_push", "push_permission")) {
            OneSignal.Notifications.permissionRequests.clear()
            post(m, "{}")
            idle()
            // Both names ask for the permission with true as the argument; the message name labels
            // the assertion.
            assertEquals(m, listOf(true), OneSignal.Notifications.permissionRequests)
        }
    }

    @Test
    fun tagMessagesAddTheTags() {
        // All three names add the given tags the same way.
        for (m in listOf("add_tag", "onesignal_tag", "set_tags")) {
            OneSignal.User.tags.clear()
            post(m, """{"tags":{"t":"$m"}}""")
            assertEquals(mapOf("t" to m), OneSignal.User.tags)
        }
    }

    @Test
    fun uidMessagesSetTheCustomerUserId() {
        // All three names set the AppsFlyer customer user id from uid.
        for (m in listOf("af_uid", "set_af_uid", "customer_user_id")) {
            post(m, """{"uid":"$m"}""")
            assertEquals(m, af.customerUserId)
        }
    }

    @Test
    fun afEventLogsTheEvent() {
        af.loggedEvents.clear()
        post("af_event", """{"eventName":"level","eventValue":{"n":"3"}}""")
        assertEquals(listOf("level" to mapOf("n" to "3")), af.loggedEvents)
    }

    @Test
    fun afPurchaseLogsThePurchase() {
        af.loggedEvents.clear()
        post("af_purchase", """{"revenue":"9.9","type":"gems"}""")
        // revenue and type are logged under af_revenue and af_content_type.
        assertEquals(listOf("af_purchase" to mapOf("af_revenue" to "9.9", "af_content_type" to "gems")), af.loggedEvents)
    }

    @Test
    fun afMediaSourceSendsTheConversionResult() {
        WelveNor_CommonHelper.afConversionResult = """{"code":100}"""
        post("af_media_source", "{}")
        assertEquals(msg("af_media_source", """{"code":100}"""), js())
    }

    @Test
    fun geoRequestFetchesTheUrlOffTheMainThread() {
        post("geo_request", "{}")
        // Without a url the reply is geo_result with empty data, sent before any server exists.
        assertEquals(msg("geo_result", ""), js())
        server { url ->
            post("geo_request", """{"url":"$url/slow"}""")
            // post has returned while the /slow handler still waits, so the fetch does not run on
            // the main thread.
            assertFalse(js()!!.contains("GET:"))
            gate.countDown()
            // A GET with an empty body is answered "GET:", which reaches the page as geo_result
            // data.
            assertEquals(msg("geo_result", "GET:"), awaitJs("GET:"))
            post("geo_request", """{"url":"$url/fail"}""")
            // A 500 answer gives empty data, the same as no url.
            assertEquals(msg("geo_result", ""), awaitJs("\"data\":\"\""))
        }
    }

    @Test
    fun requestSendsTheRequestAndReturnsTheAnswer() = server { url ->
        post("request", """{"url":"$url/r","method":"post","body":"ping"}""")
        // The lowercase method reaches the server as POST, and the reply carries both the status
        // code and the body text.
        assertEquals(msg("request", JSONObject().put("code", 201).put("body", "POST:ping")), awaitJs("POST:ping"))
    }

    @Test
    fun clicksAreStoredUntilNativeInfoThenDelivered() {
        OneSignal.Notifications.clickListeners.clear()
        OneSignal.InAppMessages.clickListeners.clear()
        post("login", """{"userId":"u","token":"t"}""")
        // The preference file where undelivered clicks are kept under the keys below.
        val sp = activity.getSharedPreferences("welveNor_sp", 0)
        val event = HallPushClick("c1")
        val clicks = listOf(
            Triple("osNotificationClickEvent", "push_notification") { OneSignal.Notifications.clickListeners[0].onClick(event) },
            Triple("inAppNotificationClick", "push_in_app_message") { OneSignal.InAppMessages.clickListeners[0].onClick(event) })
        for ((key, method, click) in clicks) {
            // Marks native_info as unsent, so a click must be stored instead of delivered.
            WelveNor_CommonHelper.isNativeInfoSent = false
            click()
            val stored = sp.getString(key, "")!!
            assertTrue(stored, stored.contains("c1"))
            post("native_info", "{}")
            // native_info delivers the stored click after its own reply, so the click message, the
            // event serialised with fastjson, is the last script run.
            assertEquals(msg(method, JSON.toJSONString(event)), js())
            // Delivery clears the stored click.
            assertEquals("", sp.getString(key, ""))
            click()
            // Once native_info has been sent, a click goes straight to the page.
            assertEquals(msg(method, JSON.toJSONString(event)), js())
        }
    }
}
