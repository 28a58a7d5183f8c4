/*
 * Holds a print attempt's outcome: whether it succeeded, plus a readable message.
 */
package com.galrira.bakerymaster.util

/**
 * The message explains failures too.
 */
data class PrinterResult(val success: Boolean, val message: String)
