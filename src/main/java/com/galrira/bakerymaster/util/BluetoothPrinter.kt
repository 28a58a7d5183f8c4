package com.galrira.bakerymaster.util

/**
 * Leaving out isBonded marks the printer as already paired.
 */
data class BluetoothPrinter(
    val name: String,
    val mac: String,
    /** true para dispositivos já emparelhados */
    val isBonded: Boolean = true,
)
