/*
 * Checks that a supply order from a shop reaches the kitchen as an in-app banner and, when
 * allowed, as a system notification, and that it is marked read on the server. shopPlacesOrder
 * calls the server's order endpoint directly with shop1's token, so only the kitchen app runs.
 * posted reads what the app gave Android's notification manager, through its shadow.
 */
package com.galrira.bakerymaster

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTestBase() {
    /** shop1 places a supply order of 5 buns with the bakery kitchen, as its app would. */
    private fun shopPlacesOrder(): String {
        val body = """{"items":[{"item_id":41,"quantity":5}],"order_type":"bakery","production_unit_id":11,"notes":""}"""
        val reply = OkHttpClient().newCall(
            Request.Builder().url(stub.baseUrl + "shop/create_b2b_order.php")
                .header("Authorization", "Bearer " + stub.issueToken("shop1"))
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }
        // The raw reply serves as the assertion message, so a failed create shows the server's
        // text.
        assertTrue(reply, JsonParser.parseString(reply).asJsonObject["success"].asBoolean)
        // The new order is the last one in state, and its number is the text the banner must show.
        return stub.state.orders.last().orderNumber
    }

    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun kitchenSeesBannerAndSystemNotificationForANewOrderAndItIsMarkedRead() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val orderNumber = shopPlacesOrder()
        launch("production1")
        waitForText("$orderNumber from Anna Nagar Branch")
        // The kitchen marks the notification read after showing it. The wait ends once every
        // stored notification has isRead set.
        compose.waitUntil(20_000) { stub.state.notifications.all { it.isRead } }
        // With the permission granted, exactly one system notification is posted, carrying the
        // new-order title.
        assertEquals(1, posted.size)
        assertEquals("New Supply Order", shadowOf(posted[0]).contentTitle)
    }

    @Test
    fun deniedNotificationPermissionStillShowsTheBannerAndMarksRead() {
        shadowOf(context as Application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val orderNumber = shopPlacesOrder()
        launch("production1")
        waitForText("$orderNumber from Anna Nagar Branch")
        compose.waitUntil(20_000) { stub.state.notifications.all { it.isRead } }
        // Without the permission nothing is posted, yet the banner and the read marking still
        // happen.
        assertEquals(0, posted.size)
    }

    @Test
    fun bannerPollingStartsAfterSigningInThroughTheLoginForm() {
        launch()
        signInThroughForm("production1")
        waitForText("Kitchen Operations & Production", substring = true)
        // The order is placed only after the home is shown. The banner can therefore come only
        // from polling started by the form sign-in.
        val orderNumber = shopPlacesOrder()
        waitForText("$orderNumber from Anna Nagar Branch")
    }
}
