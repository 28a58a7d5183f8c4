// Part of the backend stand-in (see StubServer.kt): sign-in.
package bakerystub

fun StubServer.registerAuth() {
    route("auth/login.php") { c ->
        lockReply(null)?.let { return@route it }
        val acc = state.accounts.firstOrNull { it.username == c.str("username")?.trim() }
        if (acc == null || acc.password != c.str("password")) return@route fail("Invalid username or password")
        lockReply(acc)?.let { return@route it }
        val token = issueToken(acc.username)
        // The nested shape: LoginData.user carries the account, LoginData.token the session.
        ok(com.google.gson.JsonObject().apply {
            addProperty("token", token)
            add("user", userJson(acc).apply { addProperty("token", token) })
        }, "Welcome, ${acc.name}")
    }
}
