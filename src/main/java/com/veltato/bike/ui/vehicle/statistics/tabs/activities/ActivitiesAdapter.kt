/*
 * Renders each stored activity as one row in a RecyclerView: the row's icon, title and subtitle
 * depend on the activity type, and its date and time come from the start timestamp.
 * updateActivities swaps in a whole new list and redraws every row. onBindViewHolder passes the
 * item at that position to ActivityHolder.bind. For trips, bind takes units and conversions from
 * DataManager.vehicleDataManager and picks the consumption figure by the associated vehicle model.
 * It also checks whether a data file exists for the trip.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appdoit.utils.date.XRDateUtils
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.databinding.FragmentTabActivitiesItemBinding
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

class ActivitiesAdapter() : RecyclerView.Adapter<ActivitiesAdapter.ActivityHolder>() {

    private var activities : List<Activity> = arrayListOf()

    /**
     * Keeps the passed list as is, so rows read it when they bind; notifyDataSetChanged redraws
     * every row rather than computing a diff.
     */
    fun updateActivities(activities: List<Activity>) {
        this.activities = activities;
        notifyDataSetChanged()
    }

    class ActivityHolder(itemBinding : FragmentTabActivitiesItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Formatters take the default locale when the holder is created and are reused for every
         * bind of that holder.
         */
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val hourFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val fuelConsumtionFormat = DecimalFormat("0.0")
        /**
         * Fixed thresholds passed as format arguments into the low-fuel and low-SOC subtitles.
         */
        val fuelBelowValue = 10
        val socBelowValue = 5

        var icon: ImageView = itemBinding.icon
        var title: TextView = itemBinding.title
        var description: TextView = itemBinding.description
        var date: TextView = itemBinding.date
        var time: TextView = itemBinding.time
        var chevron: View = itemBinding.chevron
        var gpsIndicator: View = itemBinding.gpsIndicator

        fun bind(activity : Activity) {

            var vehicleDataManager = DataManager.vehicleDataManager
            var resources = itemView.resources

            // Holders are recycled, so both views are hidden first; otherwise a non-trip row could
            // keep the chevron or GPS mark from a trip it showed before.
            chevron.visibility = View.GONE
            gpsIndicator.visibility = View.GONE

            when(activity.type) {
                Activity.Type.TRIP -> {
                    var distance = vehicleDataManager.distanceFromMetricToCurrentUnit(activity.updatedValue)
                    var distanceUnit = vehicleDataManager.distanceUnit.symbol
                    // Timestamps are in milliseconds, as the Date built from them below shows. An
                    // open trip has no endTimestamp and is measured up to updateTimestamp: start
                    // 1_000, update 3_601_000 gives 3600 seconds.
                    var duration = XRDateUtils.convertSecondsToHHMMSS(((activity.endTimestamp ?: activity.updateTimestamp) - activity.timestamp) / 1000)

                    var fuelConsumption: Double;
                    var fuelConsumptionUnit: String

                    val vehicle = DataManager.associatedVehicle
                    val vehicleModel = DataManager.associatedVehicleModel
                    val mcnBatteryCapacity = vehicle?.batteryCapacity ?: 49.5

                    // Electric model: consumption is shown as a share of the battery
                    if (vehicleModel?.modelId == "p197") {
                        // Worked example: tripEnergyCons 22.275 with capacity 49.5 gives 0.45,
                        // then 0.5 after dividing by 0.9, then 51 after multiplying by 102.
                        // Results above 100 are capped at 100.
                        fuelConsumption = min(100.0, (activity.tripEnergyCons / mcnBatteryCapacity / 0.9) * 102)
                        fuelConsumptionUnit = "% BATT."
                    } else {
                        // Distance per unit consumed. For example, 120 over 4.0 gives 30.0 before
                        // unit conversion. With zero or negative consumedLiters it falls back to
                        // 0.0 rather than dividing.
                        var fuelConsumptionInMetricUnit: Double = if (activity.consumedLiters>0.0) (activity.updatedValue / activity.consumedLiters) else 0.0
                        fuelConsumption = vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(fuelConsumptionInMetricUnit)
                        fuelConsumptionUnit = vehicleDataManager.fuelConsumptionUnit.symbol
                    }

                    var tripSubtitle = itemView.context.getString(R.string.statistics_activity_distance_in_time, distance, distanceUnit, duration, fuelConsumtionFormat.format(fuelConsumption), fuelConsumptionUnit)
                    // A trip with no end timestamp is still open, so it gets the last-trip title.
                    title.setText(if (activity.endTimestamp == null) R.string.statistics_activity_last_trip_title else R.string.statistics_activity_trip_title)
                    description.text = tripSubtitle
                    icon.setImageResource(R.drawable.ic_your_trip)
                    chevron.visibility = View.VISIBLE

                    // The GPS mark appears only when the data file for this activity exists on
                    // storage.
                    if (vehicleDataManager.getDataFile(activity).exists()) {
                        gpsIndicator.visibility = View.VISIBLE
                    } else {
                        gpsIndicator.visibility = View.GONE
                    }
                }

                Activity.Type.BATTERY_KO -> {
                    icon.setImageResource(R.drawable.ic_battery_ko)
                    title.setText(R.string.statistics_activity_battery_ko_title)
                    description.setText(R.string.statistics_activity_battery_ko_subtitle)
                }

                Activity.Type.ENGINE_CHECK -> {
                    icon.setImageResource(R.drawable.ic_engine_problem)
                    title.setText(R.string.statistics_activity_engine_check_title)
                    description.setText(R.string.statistics_activity_engine_check_subtitle)
                }

                Activity.Type.LOW_FUEL -> {
                    icon.setImageResource(R.drawable.ic_add_fuel)
                    title.setText(R.string.statistics_activity_low_fuel_title)
                    description.text = resources.getString(R.string.statistics_activity_low_fuel_subtitle, fuelBelowValue)
                }

                Activity.Type.LOW_SOC -> {
                    icon.setImageResource(R.drawable.ic_battery_empty)
                    title.setText(R.string.statistics_activity_low_soc_title)
                    description.text = resources.getString(R.string.statistics_activity_low_soc_subtitle, socBelowValue)
                }

                Activity.Type.REFILLED -> {
                    icon.setImageResource(R.drawable.ic_add_fuel)
                    title.setText(R.string.statistics_activity_refilled_title)
                    description.setText(R.string.statistics_activity_refilled_subtitle)
                }

                Activity.Type.RECHARGED -> {
                    icon.setImageResource(R.drawable.ic_battery_full)
                    title.setText(R.string.statistics_activity_recharged_title)
                    // roundToInt rounds a half upward, so a soc of 87.5 is shown as 88.
                    description.text = resources.getString(R.string.statistics_activity_recharged_subtitle, activity.soc.roundToInt())
                }

                else -> {
                    icon.setImageResource(R.drawable.ic_unknow_event)
                    title.setText(R.string.statistics_activity_unknown_title)
                    // Cleared explicitly because a recycled holder would otherwise keep the
                    // previous row's subtitle.
                    description.text = ""
                }

            }

            // The date and time shown come from the start timestamp, not from the end timestamp.
            var date = Date(activity.timestamp)

            this.date.text = dateFormat.format(date)
            this.time.text = this.hourFormat.format(date)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivitiesAdapter.ActivityHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = FragmentTabActivitiesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActivityHolder(binding)
    }

    override fun onBindViewHolder(holder: ActivitiesAdapter.ActivityHolder, position: Int) {
        holder.bind(activities[position])
    }

    override fun getItemCount(): Int {
        return activities.size
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getItemAt(position: Int): Activity? {
        return activities.getOrNull(position)
    }

}
