package com.galrira.bakerymaster

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTestBase() {
    @Test
    fun signingInOpensTheRoleHomeAndLogoutReturnsToLogin() {
        launch()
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
        waitForText("Enter username and password")
        assertEquals(0, stub.state.tokens.size)
    }

    @Test
    fun savedSessionOpensTheHomeDirectly() {
        launch("shop1")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }
}
