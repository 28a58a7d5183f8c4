// Part of the backend stand-in (see StubServer.kt): notifications endpoints.
package bakerystub

fun StubServer.registerNotifications() {
}
