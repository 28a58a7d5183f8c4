package com.galrira.bakerymaster

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import org.junit.Test

class LockTest : AppTestBase() {
    @Test
    fun expiredRenewalCoversTheScreenWithTheLockDialog() {
        stub.state.business.renewalDate = "2020-01-01"
        launch("shop1")
        waitForText("Renewal Expired · Contact Admin")
        waitForText("Admin: 5551234567")
        Espresso.pressBackUnconditionally()
        waitForText("Renewal Expired · Contact Admin")
    }

    @Test
    fun inactiveUnitIsLockedAtLogin() {
        stub.state.accounts.first { it.username == "shop2" }.status = "inactive"
        launch()
        compose.onNodeWithText("Username").performTextInput("shop2")
        compose.onNodeWithText("Password").performTextInput("pass123")
        clickText("Sign In")
        waitForText("Account Inactive · Contact Admin")
    }
}
