/*
 * Feeds a ViewPager whose pages are identical six-tile grids for this vehicle data type.
 * instantiateItem inflates a grid with "--" placeholders and records its binding in viewList,
 * destroyItem removes it, and notifyUpdate pushes each new data snapshot into every recorded page.
 * Numeric values pass through the data manager's unit conversions. The trip evaluation tile is
 * drawn by setting a drawable level instead of text.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataMedley
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridMedleyBinding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat
import kotlin.math.roundToInt

class TrackerInfoViewPagerAdapterMedley(val array: Array<LiveTrackingFragment.InfoType>) : PagerAdapter() {
    /**
     * Bindings of live pages; a page inflated after an update shows placeholders until the next
     * notifyUpdate.
     */
    val viewList = ArrayList<ViewVehicleLiveTrackingInfoGridMedleyBinding>()
    val ITEMS_PER_SCREEN = 6

    /**
     * "0.0" keeps exactly one decimal, so 4 becomes "4.0"; replacing a formatter affects only
     * later updates.
     */
    var distanceFormatter: DecimalFormat = DecimalFormat("0.0")
    var batteryLevelFormatter: DecimalFormat = DecimalFormat("0.0")
    var fuelConsumptionFormatter: DecimalFormat = DecimalFormat("0.0")
    var averageSpeedFormatter: DecimalFormat = DecimalFormat("0.0")

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Every position gets the same grid; it is inflated detached, so it is added to the
        // container below.
        val binding = ViewVehicleLiveTrackingInfoGridMedleyBinding.inflate(LayoutInflater.from(container.context), container, false)
        binding.tripDistance.mIcon.setImageResource(R.drawable.ic_distance)
        binding.tripDistance.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_distance)
        binding.tripDistance.mValue.text = "--"

        binding.avgConsumption.mIcon.setImageResource(R.drawable.ic_avg_cons)
        binding.avgConsumption.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_consumption)
        binding.avgConsumption.mValue.text = "--"

        binding.avgSpeed.mIcon.setImageResource(R.drawable.ic_avg_speed)
        binding.avgSpeed.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_speed)
        binding.avgSpeed.mValue.text = "--"

        binding.tripEvaluation.mIcon.setImageResource(R.drawable.ic_ecobars)
        binding.tripEvaluation.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_evaluation)
        // No level is set here, so the tile shows the drawable at its default level until the
        // first notifyUpdate.
        binding.tripEvaluation.mGraphicValue.setImageResource(R.drawable.fuel_levels)

        binding.battery.mIcon.setImageResource(R.drawable.ic_battery)
        binding.battery.mLabel.text = container.context.getString(R.string.live_tracking_info_battery_voltage)
        binding.battery.mValue.text = "--"
        binding.battery.mLabelUnit.text ="V"

        binding.coolantTemp.mIcon.setImageResource(R.drawable.ic_water_temperature)
        binding.coolantTemp.mLabel.text = container.context.getString(R.string.live_tracking_info_coolant_temp)
        binding.coolantTemp.mValue.text = "--"

        viewList.add(binding)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // Matches by root view, the same object instantiateItem returned as the page key.
        viewList.removeAll { it.root == item }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun getCount(): Int {
        // Rounds the page count up: 12 entries give 11/6+1 = 2 pages and 13 give 3; an empty array
        // still yields 1.
        return (array.size-1) / ITEMS_PER_SCREEN + 1
    }

    /**
     * Unit symbols are refreshed on each call, so a change of units in the manager shows on the
     * next update.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMedley) {
        for (binding in viewList) {
            binding.tripDistance.mValue.text = distanceFormatter.format(vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.tripDistanceKm))
            binding.tripDistance.mLabelUnit.text = vehicleDataManager.distanceUnit.symbol

            binding.avgConsumption.mValue.text = fuelConsumptionFormatter.format(vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.avgConsumptionKml))
            binding.avgConsumption.mLabelUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol

            binding.avgSpeed.mValue.text = averageSpeedFormatter.format(vehicleDataManager.speedFromMetricToCurrentUnit(vehicleData.avgSpeedKmH))
            binding.avgSpeed.mLabelUnit.text = vehicleDataManager.speedUnit.symbol

            // A trip evaluation of 3.6 sets level 4, and the drawable decides how that level is
            // drawn; roundToInt throws on NaN.
            binding.tripEvaluation.mGraphicValue.setImageLevel(vehicleData.tripEvaluation.roundToInt())

            binding.battery.mValue.text = batteryLevelFormatter.format(vehicleData.batteryLevel)

            // The converted temperature is rounded, so 21.4 shows as "21".
            binding.coolantTemp.mValue.text = vehicleDataManager.temperatureFromCelsiusToCurrentUnit(vehicleData.coolantTemperatureCelsius).roundToInt().toString()
            binding.coolantTemp.mLabelUnit.text = vehicleDataManager.temperatureUnit.symbol
        }
    }

}
