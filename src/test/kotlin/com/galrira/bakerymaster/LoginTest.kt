package com.galrira.bakerymaster

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTestBase() {
    private fun signIn(username: String, password: String) {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        clickText("Sign In")
    }

    @Test
    fun signingInOpensTheRoleHomeAndLogoutReturnsToLogin() {
        launch()
        signIn("production1", "pass123")
        waitForText("Kitchen Operations & Production", substring = true)
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Sign In")
        signIn("admin", "pass123")
        waitForText("Admin Dashboard")
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Sign In")
        signIn("shop1", "pass123")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndStays() {
        launch()
        signIn("shop1", "nope")
        waitForText("Invalid username or password")
        compose.onNodeWithText("Sign In").assertExists()
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        launch()
        clickText("Sign In")
        waitForText("Enter username and password")
        assertEquals(0, stub.state.tokens.size)
    }

    @Test
    fun savedSessionOpensTheHomeDirectly() {
        launch("shop1")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }
}
