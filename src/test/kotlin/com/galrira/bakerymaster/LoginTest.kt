/*
 * Covers the login form and session handling. It checks each role's home after sign-in, refusals
 * from the server and from the app, and reuse of a saved session. It also checks that OkHttp's
 * request log holds neither the password nor any issued token.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {
    @Test
    fun signingInOpensTheRoleHomeAndLogoutReturnsToLogin() {
        launch()
        // A single launch signs in and out three times. Logout must therefore return to the form
        // each time with no session left behind.
        signInThroughForm("production1", "pass123")
        waitForText("Kitchen Operations & Production", substring = true)
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Sign In")
        signInThroughForm("admin", "pass123")
        waitForText("Admin Dashboard")
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Sign In")
        signInThroughForm("shop1", "pass123")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndStays() {
        launch()
        signInThroughForm("shop1", "nope")
        waitForText("Invalid username or password")
        compose.onNodeWithText("Sign In").assertExists()
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        launch()
        clickText("Sign In")
        // The empty form is refused inside the app, so the server never issues a token.
        waitForText("Enter username and password")
        assertEquals(0, stub.state.tokens.size)
    }

    @Test
    fun theHttpLogKeepsNoPasswordOrToken() {
        val logged = StringBuilder()
        val capture = object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // OkHttp's log on the JVM; on a device the same lines go to logcat.
        val log = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(capture) }
        try {
            launch()
            signInThroughForm("shop1", "pass123")
            waitForText("Branch Operations & Point of Sale", substring = true)
        } finally { log.removeHandler(capture) }
        // The log must show that the request went out; otherwise the two absence checks would pass
        // on an empty log.
        assertTrue(logged.contains("--> POST"))
        assertFalse(logged.contains("pass123"))
        // Every token the server issued during the test is searched for in the captured text.
        assertFalse(stub.state.tokens.keys.any { logged.contains(it) })
    }

    @Test
    fun savedSessionOpensTheHomeDirectly() {
        // Launching with an account name starts the app already signed in, so the home appears
        // without the form.
        launch("shop1")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }
}
