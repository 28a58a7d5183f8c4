// Part of the backend stand-in (see StubServer.kt): items endpoints.
package bakerystub

fun StubServer.registerItems() {
}
