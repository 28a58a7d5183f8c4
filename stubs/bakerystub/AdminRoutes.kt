// Part of the backend stand-in (see StubServer.kt): admin endpoints.
package bakerystub

fun StubServer.registerAdmin() {
}
