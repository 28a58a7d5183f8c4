// Part of the backend stand-in (see StubServer.kt): units endpoints.
package bakerystub

fun StubServer.registerUnits() {
}
