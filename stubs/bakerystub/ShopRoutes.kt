// Part of the backend stand-in (see StubServer.kt): shop endpoints.
package bakerystub

fun StubServer.registerShop() {
}
