// Part of the backend stand-in (see StubServer.kt): ledger endpoints.
package bakerystub

fun StubServer.registerLedger() {
}
