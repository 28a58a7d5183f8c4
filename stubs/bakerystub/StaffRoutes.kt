// Part of the backend stand-in (see StubServer.kt): staff endpoints.
package bakerystub

fun StubServer.registerStaff() {
}
