/*
 * Shows live trip readings for the MP3 Navi vehicle in the same grid layout and paging scheme as
 * the MP3 adapter, but without a traction-control reading. Pages are inflated with "--"
 * placeholders and tracked in viewList while attached, and removed from it when the pager destroys
 * them. notifyUpdate writes one VehicleDataMP3Navi snapshot, converted through
 * BaseVehicleDataManager, into each tracked page, and it hides the traction-control tile on every
 * call.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataMP3Navi
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridMp3Binding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat

import kotlin.math.roundToInt

/**
 * array only sets how many pages exist; which tiles a page shows does not depend on its entries.
 */
class TrackerInfoViewPagerAdapterMP3Navi(val array: Array<LiveTrackingFragment.InfoType>) : PagerAdapter() {
    val viewList = ArrayList<ViewVehicleLiveTrackingInfoGridMp3Binding>()
    val ITEMS_PER_SCREEN = 6

    /**
     * One-decimal "0.0" patterns: 7.04 gives "7.0" and 15 gives "15.0".
     */
    var distanceFormatter = DecimalFormat("0.0")
    var batteryLevelFormatter = DecimalFormat("0.0")
    var fuelConsumptionFormatter = DecimalFormat("0.0")
    var averageSpeedFormatter = DecimalFormat("0.0")

    override fun getCount(): Int {
        // Integer ceiling of size / 6: 12 entries give 11/6+1 = 2 pages, 13 give 3, and 0 gives 1
        // because -1/6 truncates to 0.
        return (array.size - 1) / ITEMS_PER_SCREEN + 1
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Position is not used, so each page is an identical grid; the view is inflated unattached
        // and added to the container explicitly below.
        val binding: ViewVehicleLiveTrackingInfoGridMp3Binding =
                ViewVehicleLiveTrackingInfoGridMp3Binding.inflate(
                        LayoutInflater.from(container.context),
                        container,
                        false)

        // Units are filled in on the first data update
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
        binding.battery.mLabelUnit.text = "V"

        binding.gas.mIcon.setImageResource(R.drawable.ic_gas_opening)
        binding.gas.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_gas)
        binding.gas.mValue.text = "--"
        binding.gas.mLabelUnit.text = "%"

        // Adding the binding here is what makes the page reachable by notifyUpdate; the root
        // doubles as the pager's key object.
        viewList.add(binding)
        container.addView(binding.root)


        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // Matching is by root view against the key from instantiateItem, so only this page's
        // binding is removed.
        viewList.removeAll { it.root == item }
    }

    fun notifyUpdate(
            vehicleDataManager: BaseVehicleDataManager,
            vehicleData: VehicleDataMP3Navi
    ) {

        // Bindings are updated in viewList order with the same values; unit symbols are rewritten
        // each time to follow the manager's current unit settings.
        viewList.forEach { binding ->
            binding.tripEvaluationLight.indicator.setValue(vehicleData.tripEvaluation.roundToInt())

            // The tile is not hidden in instantiateItem, so a fresh page keeps the layout's own
            // visibility for it until the next notifyUpdate.
            binding.tractionControlLight.root.visibility = View.GONE

            binding.tripDistance.mValue.text =
                distanceFormatter.format(
                    vehicleDataManager.distanceFromMetricToCurrentUnit(
                        vehicleData.getTripDistanceKm()
                    )
                )
            binding.tripDistance.mLabelUnit.text = vehicleDataManager.getDistanceUnit().getSymbol()

            binding.avgConsumption.mValue.text =
                fuelConsumptionFormatter.format(
                    vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(
                        vehicleData.avgConsumptionKml
                    )
                )
            binding.avgConsumption.mLabelUnit.text = vehicleDataManager.getFuelConsumptionUnit().getSymbol()

            binding.avgSpeed.mValue.text =
                averageSpeedFormatter.format(
                    vehicleDataManager.speedFromMetricToCurrentUnit(
                        vehicleData.getAvgSpeedKmH()
                    )
                )
            binding.avgSpeed.mLabelUnit.text = vehicleDataManager.getSpeedUnit().getSymbol()

            // Converted to the current temperature unit and then rounded to an integer, so 88.4
            // shows "88"; roundToInt throws for NaN.
            binding.coolantTemp.mValue.text =
                vehicleDataManager.temperatureFromCelsiusToCurrentUnit(
                    vehicleData.coolantTemperatureCelsius
                ).roundToInt().toString()
            binding.coolantTemp.mLabelUnit.text = vehicleDataManager.getTemperatureUnit().getSymbol()

            // Battery level is formatted as is, with no unit conversion, next to the fixed "V"
            // label.
            binding.battery.mValue.text = batteryLevelFormatter.format(vehicleData.batteryLevel)

            // Rounded to a whole number for the fixed "%" label; ties round up, so 49.5 gives
            // "50".
            binding.gas.mValue.text = vehicleData.gasFiltered.roundToInt().toString()
        }
    }
}
