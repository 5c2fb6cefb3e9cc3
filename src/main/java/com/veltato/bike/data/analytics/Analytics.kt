/*
 * Logs a screen view to Firebase Analytics under its standard SCREEN_VIEW event, using the given
 * name as the screen and the activity's simple class name as the screen class.
 */
package com.veltato.bike.data.analytics

import android.app.Activity
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs that [activity] shows the screen [screenName]. */
fun FirebaseAnalytics.setScreen(activity: Activity, screenName: String) {
    logEvent(
        FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to screenName,
            FirebaseAnalytics.Param.SCREEN_CLASS to activity.javaClass.simpleName
        )
    )
}
