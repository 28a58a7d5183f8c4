package com.galrira.bakerymaster.ui.common

/** A quantity without a trailing ".0" for whole numbers: 10.0 -> "10", 2.5 -> "2.5". */
fun qtyText(q: Double): String = if (q % 1.0 == 0.0) q.toLong().toString() else q.toString()

/** An amount in rupees with two decimals. */
fun money(v: Double) = "₹${"%.2f".format(v)}"
