/*
 * Runs a ViewPager of identical six-tile trip dashboards for the Medley Euro5 data.
 * instantiateItem inflates a page, fills icons and labels, puts "--" in each value, and registers
 * the binding in viewList. destroyItem drops it again. notifyUpdate then writes converted values
 * into every registered page, so a page shows placeholders until the next update after it is
 * created. The page count comes from the size of array.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridMedleyBinding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat

import kotlin.math.roundToInt

class TrackerInfoViewPagerAdapterMedleyEuro5(
    val array: Array<LiveTrackingFragment.InfoType>
) : PagerAdapter() {

    /**
     * Holds the bindings of pages that are currently attached, and only these get values from
     * notifyUpdate.
     */
    val viewList = ArrayList<ViewVehicleLiveTrackingInfoGridMedleyBinding>()

    /**
     * Read only by getCount to turn the length of array into a page count.
     */
    val ITEMS_PER_SCREEN = 6

    /**
     * Each formatter keeps one decimal, so 12.36 is shown as "12.4".
     */
    var distanceFormatter = DecimalFormat("0.0")
    var batteryLevelFormatter = DecimalFormat("0.0")
    var fuelConsumptionFormatter = DecimalFormat("0.0")
    var averageSpeedFormatter = DecimalFormat("0.0")

    /**
     * position is not read, so every page gets the same tiles.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val binding =
            ViewVehicleLiveTrackingInfoGridMedleyBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false,
            )

        // Init trip distance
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
        // This tile has no text value; notifyUpdate selects a level of this drawable.
        binding.tripEvaluation.mGraphicValue.setImageResource(R.drawable.fuel_levels)

        binding.battery.mIcon.setImageResource(R.drawable.ic_battery)
        binding.battery.mLabel.text = container.context.getString(R.string.live_tracking_info_battery_voltage)
        binding.battery.mValue.text = "--"
        // This unit is fixed here because the battery value is shown without unit conversion,
        // while the other tiles get their unit symbols in notifyUpdate.
        binding.battery.mLabelUnit.text = "V"

        binding.coolantTemp.mIcon.setImageResource(R.drawable.ic_water_temperature)
        binding.coolantTemp.mLabel.text = container.context.getString(R.string.live_tracking_info_coolant_temp)
        binding.coolantTemp.mValue.text = "--"

        viewList.add(binding)

        container.addView(binding.root)
        // The root view is the page's key object, which isViewFromObject compares against.
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // The binding is matched by its root so that later updates skip detached pages.
        viewList.removeAll { it.root == item }
    }

    override fun isViewFromObject(view: View, item: Any) = view == item

    /**
     * Ceiling division of the item count by six: 6 items give 5/6+1 = 1 page, 7 give 6/6+1 = 2,
     * and an empty array gives -1/6+1 = 1 because the division truncates toward zero.
     */
    override fun getCount() = (array.size - 1) / ITEMS_PER_SCREEN + 1

    /**
     * Distance, consumption, speed and temperature pass through the manager's
     * metric-to-current-unit conversions, each paired with that unit's symbol.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMedleyEuro5) {

        for (binding in viewList) {
            binding.tripDistance.mValue.text = distanceFormatter.format(vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.tripDistanceKm))
            binding.tripDistance.mLabelUnit.text = vehicleDataManager.getDistanceUnit().symbol
            binding.avgConsumption.mValue.text = fuelConsumptionFormatter.format(vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.avgConsumptionKml))
            binding.avgConsumption.mLabelUnit.text = vehicleDataManager.getFuelConsumptionUnit().symbol
            binding.avgSpeed.mValue.text = averageSpeedFormatter.format(vehicleDataManager.speedFromMetricToCurrentUnit(vehicleData.avgSpeedKmH))
            binding.avgSpeed.mLabelUnit.text = vehicleDataManager.getSpeedUnit().symbol
            // The evaluation is rounded to the nearest integer, so 3.6 sets level 4.
            binding.tripEvaluation.mGraphicValue.setImageLevel(vehicleData.tripEvaluation.roundToInt())
            binding.battery.mValue.text = batteryLevelFormatter.format(vehicleData.batteryLevel)
            // Coolant temperature is shown as a whole number, so 89.5 becomes "90".
            binding.coolantTemp.mValue.text = vehicleDataManager.temperatureFromCelsiusToCurrentUnit(vehicleData.coolantTemperatureCelsius).roundToInt().toString()
            binding.coolantTemp.mLabelUnit.text = vehicleDataManager.getTemperatureUnit().symbol
        }

    }

}
