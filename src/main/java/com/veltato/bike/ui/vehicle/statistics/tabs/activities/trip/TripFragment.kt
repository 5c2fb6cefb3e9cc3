/*
 * Shows a trip summary. A TripPresenter, built in onCreate from the serialized trip argument,
 * fills a list of icon, label and value rows and the route map through updateTripDetail, and it
 * hides the progress view through onDataLoaded. The map arrives through getMapAsync and is
 * reported to the presenter. Until then, and after the view is destroyed, the route is skipped
 * while the rows still appear. The detail button puts a TripDetailFragment for the same trip in
 * this fragment's place.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.veltato.bike.R
import com.veltato.bike.data.vehicle.trip.TripData
import com.veltato.bike.database.entities.Activity

/**
 * Summary of one trip: its figures for the model and its route. The detail opens over it.
 */
class TripFragment : Fragment(R.layout.fragment_trip) {

    /** One summary row, shown in the order the presenter hands over. */
    class Item(val label: String, val value: String, @DrawableRes val iconRes: Int)

    /**
     * Kept so the detail button can hand the same trip to TripDetailFragment.
     */
    private lateinit var trip: Activity
    private lateinit var presenter: TripPresenter
    private lateinit var items: LinearLayout
    private lateinit var progress: View
    private var map: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trip = requireArguments().getSerializable(ARG_ACTIVITY) as Activity
        presenter = TripPresenter(this, trip)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        items = ViewCompat.requireViewById(view, R.id.tripItems)
        progress = ViewCompat.requireViewById(view, R.id.tripProgress)
        // id is the container this fragment was added to, so the detail takes the summary's place
        // in that container.
        ViewCompat.requireViewById<View>(view, R.id.tripDetailButton).setOnClickListener {
            // Back returns from the detail to this summary.
            parentFragmentManager.beginTransaction()
                .replace(id, TripDetailFragment.newInstance(trip))
                .addToBackStack(null)
                .commit()
        }
        (childFragmentManager.findFragmentById(R.id.tripMap) as SupportMapFragment).getMapAsync {
            map = it
            presenter.onMapReady()
        }
    }

    override fun onDestroyView() {
        // Dropped with the view so later presenter updates skip the old map. The next view's
        // getMapAsync sets it again.
        map = null
        super.onDestroyView()
    }

    fun updateTripDetail(items: List<Item>, tripData: TripData, trackPolyline: PolylineOptions, tripBounds: LatLngBounds.Builder) {
        // Rows are rebuilt from scratch on each call, so repeated updates do not pile up.
        this.items.removeAllViews()
        items.forEach { item ->
            val row = layoutInflater.inflate(R.layout.view_trip_item, this.items, false)
            ViewCompat.requireViewById<ImageView>(row, R.id.tripItemIcon).setImageResource(item.iconRes)
            ViewCompat.requireViewById<TextView>(row, R.id.tripItemLabel).text = item.label
            ViewCompat.requireViewById<TextView>(row, R.id.tripItemValue).text = item.value
            this.items.addView(row)
        }
        map?.apply {
            addPolyline(trackPolyline)
            // Bounds cannot be built without a point, so a trip with no route keeps the camera.
            if (trackPolyline.points.isNotEmpty()) {
                moveCamera(CameraUpdateFactory.newLatLngBounds(tripBounds.build(), MAP_PADDING))
            }
        }
    }

    fun onDataLoaded() {
        progress.visibility = View.GONE
    }

    companion object {
        private const val ARG_ACTIVITY = "activity"
        /**
         * Padding in pixels around the route when the camera fits it. TripDetailFragment uses the
         * same value.
         */
        const val MAP_PADDING = 48

        @JvmStatic
        fun newInstance(activity: Activity) = TripFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_ACTIVITY, activity) }
        }
    }
}
