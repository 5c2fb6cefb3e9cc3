// Stand-in for the maker's utility library com.appdoit.utils (not served): date formatting.
package com.appdoit.utils.date

import java.util.Locale

object XRDateUtils {

    /** 5400 gives "01:30:00"; hours go past 24 rather than into days. */
    fun convertSecondsToHHMMSS(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}
