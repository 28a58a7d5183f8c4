/*
 * Gives every UI test a fresh StubServer and a MainActivity started through ActivityScenario under
 * Robolectric, plus waiting and scrolling helpers built on the Compose test rule. `startStub`
 * points the app's saved server URL at the stub before anything else runs. JUnit runs a
 * superclass's `@Before` ahead of a subclass's, so `stub` is set before `AppTestBase.renew`
 * touches the business. Tests seed `stub.state`, call `launch` with a seeded username, then poll
 * with the `waitFor…` and `scrollTo` helpers. Those helpers keep retrying for up to 20 seconds
 * because server replies arrive asynchronously. `stopStub` closes the activity, stops the server
 * and resets the process-wide account lock.
 */
package com.galrira.bakerymaster

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bakerystub.StubServer
import bakerystub.userJson
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.UserData
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.AccountLockState
import com.google.gson.Gson
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Shared set-up for the app's runs: the backend stand-in on a free port, exactly as seeded, the app's server_url
 * setting pointed at it, and MainActivity launched as a given seeded user (or signed out).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    /**
     * The rule starts no activity itself, so each test launches MainActivity through `launch`
     * after seeding.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set in `startStub` before every test; reading it earlier throws.
     */
    lateinit var stub: StubServer
    /**
     * Stays null until `launch`, so `stopStub` skips closing in tests that never launch.
     */
    var scenario: ActivityScenario<MainActivity>? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStub() {
        stub = StubServer().start()
        // `commit` writes synchronously, so the URL is stored before the client reset on the next
        // line and before any launch.
        context.getSharedPreferences("BakeryMasterPrefs", Context.MODE_PRIVATE).edit()
            .putString(SessionManager.KEY_SERVER_URL, stub.baseUrl).commit()
        RetrofitClient.resetClient()
    }

    @After
    fun stopStub() {
        // The activity is closed before its server stops. The lock reset below finds the backing
        // field Kotlin names `isLocked$delegate` for a `by`-delegated property, so renaming the
        // property or dropping its delegate makes every teardown throw.
        scenario?.close()
        stub.stop()
        // The lock is a process-wide object that the app never clears; tests share the process.
        @Suppress("UNCHECKED_CAST")
        (AccountLockState::class.java.getDeclaredField("isLocked\$delegate").apply { isAccessible = true }
            .get(AccountLockState) as MutableState<Boolean>).value = false
    }

    /** The seeded business's renewal has lapsed; this renews it for a year from the stub's today. */
    fun renewBusiness() { stub.state.business.renewalDate = stub.today().plusYears(1).toString() }

    /** Saves a session for [username], as a sign-in would, or clears it when null. */
    fun signIn(username: String?) {
        val session = SessionManager(context)
        if (username == null) session.clearSession()
        else {
            // `first` throws NoSuchElementException for a username that is not among the seeded
            // accounts.
            val acc = stub.state.accounts.first { it.username == username }
            // The user record is parsed from the same JSON the server sends for this account, so
            // the stored session matches what a real sign-in keeps.
            val user = Gson().fromJson(stub.userJson(acc), UserData::class.java)
            // The stub issues the token, so it accepts the session's requests without a sign-in.
            session.saveSession(stub.issueToken(username), user)
        }
    }

    /** Starts the app with a saved session for [username], or signed out when null. */
    fun launch(username: String? = null) {
        // The session is written before the activity starts, so the app opens already signed in,
        // or signed out when [username] is null.
        signIn(username)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Fills the Login form and presses Sign In. */
    fun signInThroughForm(username: String, password: String = "pass123") {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        clickText("Sign In")
    }

    /** Waits (for network replies) until some node shows [text]. */
    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
        // `fetchSemanticsNodes` returns an empty list rather than failing when nothing matches,
        // which makes it usable as a poll. `waitUntil` throws once the timeout passes.
        compose.waitUntil(timeoutMs) {
            compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Waits until no node shows [text]. */
    fun waitGone(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        // This succeeds immediately if the text never appeared at all.
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isEmpty()
    }

    /** Scrolls the screen's list to a node matching [matcher], waiting for it to arrive. */
    fun scrollTo(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        // `onNode` needs exactly one scrollable node on screen, and `performScrollToNode` throws
        // while the target is absent. `runCatching` turns both failures into a retry until the
        // deadline.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess
    }

    fun scrollTo(text: String, substring: Boolean = false) = scrollTo(hasText(text, substring))

    /**
     * This fails unless exactly one node shows [text].
     */
    fun clickText(text: String) = compose.onNodeWithText(text).performClick()

    /** Types into the field labelled [field], scrolling it into view where it sits in a scrollable form. */
    fun type(field: String, text: String) = compose.onNode(hasText(field) and hasSetTextAction())
        .apply { runCatching { performScrollTo() } }.performTextInput(text)

    /**
     * Only the most recent toast is compared, so a matching toast counts only while nothing has
     * been shown after it.
     */
    fun waitForToast(text: String) = compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == text }

    /** Opens the home tile whose text contains [word] (any case), scrolling the home list to it when needed. */
    fun openTile(word: String) {
        val tile = hasClickAction() and hasText(word, substring = true, ignoreCase = true)
        val list = hasScrollToNodeAction()
        // Waits until either the tile or a scrollable list has been composed, since a lazy list
        // does not compose tiles beyond its viewport.
        compose.waitUntil(20_000) { compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() || compose.onAllNodes(list).fetchSemanticsNodes().isNotEmpty() }
        // The first scrollable list is scrolled only when the tile is still absent. When several
        // nodes match, the first tile gets the click.
        if (compose.onAllNodes(tile).fetchSemanticsNodes().isEmpty()) compose.onAllNodes(list)[0].performScrollToNode(tile)
        compose.onAllNodes(tile)[0].performClick()
    }
}

/** The tests' base: each test begins behind the app's renewal check by its own call, renewing the business. */
abstract class AppTestBase : AppHarness() {
    /**
     * The renewal date is computed from `stub.today` when this runs. A test that later moves
     * `stub.today` more than a year ahead finds the business lapsed again.
     */
    @Before
    fun renew() = renewBusiness()
}
