/*
 * Checks the full-screen locks shown after signing in through the form. One is for a lapsed
 * business renewal; the other is for an inactive account once the renewal is current.
 */
package com.galrira.bakerymaster

import androidx.test.espresso.Espresso
import org.junit.Test

/** Begins on the stand-in exactly as seeded: the business's renewal has lapsed. */
class LockTest : AppHarness() {
    @Test
    fun expiredRenewalCoversTheScreenWithTheLockDialog() {
        launch()
        signInThroughForm("shop1")
        waitForText("Renewal Expired · Contact Admin")
        waitForText("expired on ${stub.state.business.renewalDate}", substring = true)
        waitForText("Admin: 5551234567")
        // pressBackUnconditionally does not fail if the activity closes. The lock text still
        // showing afterwards means back cannot dismiss the lock.
        Espresso.pressBackUnconditionally()
        waitForText("Renewal Expired · Contact Admin")
    }

    @Test
    fun inactiveUnitIsLockedAtLogin() {
        // The business is renewed first so that the renewal lock cannot hide the inactive-account
        // lock.
        renewBusiness()
        stub.state.accounts.first { it.username == "shop2" }.status = "inactive"
        launch()
        signInThroughForm("shop2")
        waitForText("Account Inactive · Contact Admin")
    }
}
