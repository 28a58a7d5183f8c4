// Part of the backend stand-in (see StubServer.kt): kitchen endpoints.
package bakerystub

fun StubServer.registerKitchen() {
}
