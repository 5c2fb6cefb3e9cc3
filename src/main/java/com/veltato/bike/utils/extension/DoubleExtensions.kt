package com.veltato.bike.utils.extension

/**
 * Fixed decimals for display, e.g. 0.46.format(1) gives "0.5". The decimal separator follows the
 * default locale, like the screen's DecimalFormat values next to it.
 */
fun Double.format(digits: Int): String = "%.${digits}f".format(this)
