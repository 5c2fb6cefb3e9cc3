package com.veltato.bike.ui.vehicle.statistics.tabs.activities

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.livedata.ActivityLiveData
import com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip.TripActivity

/**
 * Every activity of the associated vehicle, newest first. A tapped trip row opens the trip screens.
 */
class TabActivitiesFragment : Fragment(R.layout.fragment_tab_activities) {

    private val adapter = ActivitiesAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.activitiesList)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The adapter sets no click listener, so each row gets one as it is attached.
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(row: View) {
                row.setOnClickListener {
                    val activity = adapter.getItemAt(list.getChildAdapterPosition(row))
                    if (activity?.type == Activity.Type.TRIP) {
                        startActivity(TripActivity.newIntent(requireContext(), activity))
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(row: View) {}
        })
        // A null serial queries the empty one, which matches no activity.
        ViewModelProvider(this).get(ActivityLiveData::class.java)
            .getAllActivities(AppDatabase.INSTANCE.activity(), DataManager.getAssociatedVehicleSerial() ?: "")
            .observe(viewLifecycleOwner) { adapter.updateActivities(it) }
    }

    companion object {
        @JvmStatic
        fun newInstance() = TabActivitiesFragment()
    }
}
