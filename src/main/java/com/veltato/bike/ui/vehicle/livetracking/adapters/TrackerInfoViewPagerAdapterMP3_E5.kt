/*
 * Backs a ViewPager of live-tracking tiles for one vehicle data type. Each page inflates the same
 * six-tile grid showing "--" placeholders, and notifyUpdate later writes converted, formatted
 * values into every page still held. viewList is the shared state: instantiateItem fills it and
 * destroyItem empties it, so an update reaches only attached pages. Distance, consumption, speed
 * and temperature take their unit symbols from the data manager on each update, while the battery
 * and gas units are fixed.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataMP3_500_Euro5
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridMp3Binding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * Only the size of array is used, to set the page count; the grid content does not depend on its
 * entries.
 */
class TrackerInfoViewPagerAdapterMP3_E5(val array: Array<LiveTrackingFragment.InfoType>) : PagerAdapter() {
    /**
     * Bindings of attached pages, which notifyUpdate iterates; a page created after an update
     * keeps "--" until the next call.
     */
    val viewList = ArrayList<ViewVehicleLiveTrackingInfoGridMp3Binding>()
    val ITEMS_PER_SCREEN = 6

    /**
     * The "0.0" pattern always prints one decimal place, so 3 shows as "3.0" and 12.34 as "12.3";
     * a replaced formatter applies from the next notifyUpdate.
     */
    var distanceFormatter: DecimalFormat = DecimalFormat("0.0")
    var batteryLevelFormatter: DecimalFormat = DecimalFormat("0.0")
    var fuelConsumptionFormatter: DecimalFormat = DecimalFormat("0.0")
    var averageSpeedFormatter: DecimalFormat = DecimalFormat("0.0")

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The position is not used, so every page gets the same grid; attachToRoot is false, so
        // the root is added to the container explicitly below.
        val binding = ViewVehicleLiveTrackingInfoGridMp3Binding.inflate(LayoutInflater.from(container.context), container, false)
        binding.tripDistance.mIcon.setImageResource(R.drawable.ic_distance)
        binding.tripDistance.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_distance)
        binding.tripDistance.mValue.text = "--"

        binding.avgConsumption.mIcon.setImageResource(R.drawable.ic_avg_cons)
        binding.avgConsumption.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_consumption)
        binding.avgConsumption.mValue.text = "--"

        binding.avgSpeed.mIcon.setImageResource(R.drawable.ic_avg_speed)
        binding.avgSpeed.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_speed)
        binding.avgSpeed.mValue.text = "--"

        binding.coolantTemp.mIcon.setImageResource(R.drawable.ic_coolant_temp)
        binding.coolantTemp.mLabel.text = container.context.getString(R.string.live_tracking_info_coolant_temp)
        binding.coolantTemp.mValue.text = "--"

        binding.battery.mIcon.setImageResource(R.drawable.ic_battery)
        binding.battery.mLabel.text = container.context.getString(R.string.live_tracking_info_battery_voltage)
        binding.battery.mValue.text = "--"
        binding.battery.mLabelUnit.text ="V"

        binding.gas.mIcon.setImageResource(R.drawable.ic_gas_opening)
        binding.gas.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_gas)
        binding.gas.mValue.text = "--"
        binding.gas.mLabelUnit.text ="%"

        viewList.add(binding)
        container.addView(binding.root)
        // The root view itself serves as the page key, which isViewFromObject compares by
        // equality.
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // Drops the binding whose root is the destroyed view, so updates stop touching detached
        // views.
        viewList.removeAll { it.root == item }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun getCount(): Int {
        // Rounds the page count up: 6 entries give 5/6+1 = 1 page and 7 give 6/6+1 = 2; an empty
        // array gives -1/6 = 0, plus 1, so one page.
        return (array.size-1) / ITEMS_PER_SCREEN + 1
    }

    /**
     * Writes one data snapshot into all live pages; roundToInt throws on NaN input.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMP3_500_Euro5) {
        for (binding in viewList) {

            binding.tripEvaluationLight.indicator.value = vehicleData.tripEvaluation.roundToInt()
            // Hidden again on every update for this vehicle type.
            binding.tractionControlLight.root.visibility = View.GONE
            binding.tripDistance.mValue.text = distanceFormatter.format(vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.tripDistanceKm))
            binding.tripDistance.mLabelUnit.text = vehicleDataManager.distanceUnit.symbol

            binding.avgConsumption.mValue.text = fuelConsumptionFormatter.format(vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.avgConsumptionKml))
            binding.avgConsumption.mLabelUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol

            binding.avgSpeed.mValue.text = averageSpeedFormatter.format(vehicleDataManager.speedFromMetricToCurrentUnit(vehicleData.avgSpeedKmH))
            binding.avgSpeed.mLabelUnit.text = vehicleDataManager.speedUnit.symbol

            binding.coolantTemp.mValue.text = vehicleDataManager.temperatureFromCelsiusToCurrentUnit(vehicleData.coolantTemperatureCelsius).roundToInt().toString()
            binding.coolantTemp.mLabelUnit.text = vehicleDataManager.temperatureUnit.symbol

            binding.battery.mValue.text = batteryLevelFormatter.format(vehicleData.batteryLevel)

            // Shown as a rounded integer next to the fixed "%" unit set at inflation.
            binding.gas.mValue.text = vehicleData.gasFiltered.roundToInt().toString()
        }
    }

}
