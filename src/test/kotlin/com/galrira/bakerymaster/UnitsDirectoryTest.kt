/*
 * Drives the admin Units Directory against the stub backend. It creates a shop login, edits it to
 * inactive with a new password, deletes units and triggers the form's refusals. Each step is
 * checked against the accounts in stub.state. One test logs out and signs in as the new shop to
 * prove its credentials and then its lock, so the screens are visited in order: units, dashboard,
 * sign-in, shop home, and back. The private helpers hold the waits and scoping that keep each
 * lookup pointed at one node.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import bakerystub.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UnitsDirectoryTest : AppTestBase() {
    /**
     * Waits for the sign-in screen to appear after a logout before the form is filled.
     */
    private fun signIn(username: String, password: String) {
        waitForText("Sign In")
        signInThroughForm(username, password)
    }

    private fun openUnits() {
        waitForText("Admin Dashboard")
        clickText("Units Directory")
        // Matched as a substring because the heading carries a count, as in "Shops (3)".
        waitForText("Shops", substring = true)
    }

    /**
     * Scopes a text match to the open dialog, so names also shown on the page behind it do not
     * make the match ambiguous.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** Clicks a button (Edit, Delete) on the card of the unit with this username. */
    private fun clickOnCard(username: String, button: String) {
        // onNode needs exactly one scrollable node. The list is scrolled until the card with
        // "@username" is composed, since cards off screen have no nodes to click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("@$username", substring = true))
        // Requiring an ancestor with the handle picks this card's button out of the identical Edit
        // and Delete labels on other cards.
        compose.onNode(hasText(button) and hasAnyAncestor(hasText("@$username", substring = true))).performClick()
    }

    /**
     * Logout is clicked from the Admin Dashboard, so the units screen is left through Back first.
     */
    private fun logoutFromUnits() {
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Admin Dashboard")
        compose.onNodeWithContentDescription("Logout").performClick()
    }

    @Test
    fun newShopSignsInAndOnceInactiveIsLockedOut() {
        launch("admin")
        openUnits()
        compose.onNodeWithContentDescription("Add Unit").performClick()
        waitForText("Create Unit Login")
        type("Username", "shop3")
        type("Unit Name", "Velachery Branch")
        type("Password", "pw3")
        type("Phone", "5553000023")
        // Picks this kitchen in the dialog, which maps the shop to production unit 11 and leaves
        // the sweet production mapping null.
        inDialog("Central Bakery Kitchen").performScrollTo().performClick()
        clickText("Create")
        waitGone("Create Unit Login", substring = true)
        waitForText("Shops (3)")
        // The same account object is asserted again after the edit, so later checks see the stub's
        // in-place changes.
        val shop3 = stub.state.accounts.first { it.username == "shop3" }
        assertEquals("shop", shop3.role)
        assertEquals("Velachery Branch", shop3.name)
        assertEquals(11, shop3.mappedProductionId)
        assertNull(shop3.mappedSweetProductionId)

        logoutFromUnits()
        signIn("shop3", "pw3")
        // The new credentials reach the shop home before the account is made inactive.
        waitForText("Branch Operations & Point of Sale", substring = true)
        compose.onNodeWithContentDescription("Logout").performClick()

        signIn("admin", "pass123")
        openUnits()
        clickOnCard("shop3", "Edit")
        waitForText("Edit Velachery Branch")
        // Scoped to the dialog so the status option is clicked and not some other "Inactive" text.
        inDialog("Inactive").performScrollTo().performClick()
        type("New Password (optional)", "pw3new")
        clickText("Save")
        waitGone("Edit Velachery Branch", substring = true)
        assertEquals("inactive", shop3.status)
        // Editing status and password leaves the kitchen mapping unchanged.
        assertEquals(11, shop3.mappedProductionId)

        logoutFromUnits()
        // The new password is accepted (a wrong one would say so) and the lock shows instead of the home.
        signIn("shop3", "pw3new")
        waitForText("Account Inactive · Contact Admin")
    }

    @Test
    fun deleteRemovesAUnitButIsRefusedWhileItHasStaff() {
        // An extra shop with no staff, which makes the delete below allowed and raises the shop
        // count to 3.
        stub.state.accounts += Account(id = 99, username = "shop3", password = "pw3", name = "Velachery Branch", role = "shop")
        launch("admin")
        openUnits()
        waitForText("Shops (3)")
        clickOnCard("shop3", "Delete")
        waitForText("Delete Velachery Branch?")
        clickText("Yes, Delete")
        waitForText("Shops (2)")
        assertTrue(stub.state.accounts.none { it.username == "shop3" })
        // The card must be gone from the UI as well as from the stub.
        compose.onNode(hasText("@shop3", substring = true)).assertDoesNotExist()

        // T Nagar Branch (shop2) has a cashier on its staff.
        clickOnCard("shop2", "Delete")
        clickText("Yes, Delete")
        // The refusal names the unit and its staff count, and the account stays in place.
        waitForText("Cannot delete T Nagar Branch: it has 1 staff members")
        assertTrue(stub.state.accounts.any { it.username == "shop2" })
    }

    @Test
    fun blankOrTakenUsernameIsRefused() {
        launch("admin")
        openUnits()
        compose.onNodeWithContentDescription("Add Unit").performClick()
        type("Unit Name", "Velachery Branch")
        type("Password", "pw3")
        // Username left blank, so the required-field message comes before any uniqueness check.
        clickText("Create")
        waitForText("Username and unit name are required")
        type("Username", "shop1")
        clickText("Create")
        // shop1 already exists in the stub's accounts, so the create is refused.
        waitForText("Username shop1 already exists")
        // The account count is unchanged after both attempts, so neither refused create wrote
        // anything.
        assertEquals(6, stub.state.accounts.size)
    }
}
