package com.veltato.bike.ui.vehicle.livetracking

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.veltato.bike.R

/**
 * Hosts the live tracking screen, opened from the home menu. The fragment's close button goes
 * back through this activity, which finishes it.
 */
class LiveTrackingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tracking)

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.liveTrackingContainer, LiveTrackingFragment.newInstance())
                .commit()
        }
    }
}
