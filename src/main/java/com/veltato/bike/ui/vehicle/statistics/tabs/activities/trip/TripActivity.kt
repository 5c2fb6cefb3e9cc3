/*
 * Opens the trip screen for a serialized Activity entity taken from the intent and places a
 * TripFragment for it into tripContainer. newIntent builds the matching intent.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.veltato.bike.R
import com.veltato.bike.database.entities.Activity

/**
 * Hosts the summary of one trip; the summary opens the detail over itself.
 */
class TripActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip)
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second summary.
        if (savedInstanceState == null) {
            val activity = intent.getSerializableExtra(EXTRA_ACTIVITY) as Activity
            supportFragmentManager.beginTransaction()
                .add(R.id.tripContainer, TripFragment.newInstance(activity))
                .commit()
        }
    }

    companion object {
        const val EXTRA_ACTIVITY = "activity"

        @JvmStatic
        fun newIntent(ctx: Context, activity: Activity): Intent =
            Intent(ctx, TripActivity::class.java).putExtra(EXTRA_ACTIVITY, activity)
    }
}
