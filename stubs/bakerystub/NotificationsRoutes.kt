// Part of the backend stand-in (see StubServer.kt): the signed-in user's notifications.
package bakerystub

fun StubServer.registerNotifications() {
    route("notifications/get_notifications.php") { c ->
        val mine = state.notifications.filter { it.userId == c.me.id && (c.qInt("unread") != 1 || !it.isRead) }
        ok(mapOf("notifications" to mine.sortedByDescending { it.id }))
    }
    route("notifications/mark_read.php") { c ->
        val n = state.notifications.firstOrNull { it.id == c.int("notification_id") && it.userId == c.me.id }
        expect(n != null, "Notification not found")
        n!!.isRead = true
        ok(message = "Marked read")
    }
}
