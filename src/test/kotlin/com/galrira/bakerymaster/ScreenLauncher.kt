/*
 * Runs ScreenLauncher.launch as a plain program through JUnitCore. Any failure traces are printed
 * to standard error, and the result becomes the process exit code.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import kotlin.system.exitProcess

/**
 * The start, not a test (its name doesn't match surefire's patterns): starts the backend stand-in, points the app
 * at it, launches MainActivity under Robolectric (signed out, or as -Dlauncher.user) and prints the screen's text.
 */
class ScreenLauncher : AppHarness() {
    @Test
    fun launch() {
        launch(System.getProperty("launcher.user")?.takeIf { it.isNotBlank() })
        // Waits for idle, pauses 1.5 s, then waits for idle again, so work started during the
        // pause shows in the printed tree.
        compose.waitForIdle()
        Thread.sleep(1500)
        compose.waitForIdle()
        // Every window: the screen, and a dialog over it when one shows.
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    }
}

fun main() {
    val result = JUnitCore().run(Request.method(ScreenLauncher::class.java, "launch"))
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
