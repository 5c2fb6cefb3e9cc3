/*
 * Builds the pages of a live-tracking ViewPager, each page a grid of info tiles whose icons and
 * labels are set once when the page is created and whose values are rewritten from vehicle data on
 * every notifyUpdate call. The pager calls instantiateItem and destroyItem, which keep viewList in
 * step with the pages currently attached. notifyUpdate walks that list, so data pushed before any
 * page exists changes nothing on screen. The number of pages comes from the size of the array
 * passed in, taken six entries per page.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridBeverlyBinding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat
import java.util.ArrayList

import kotlin.math.roundToInt

class TrackerInfoViewPagerAdapterBeverly(val array: Array<LiveTrackingFragment.InfoType>) : PagerAdapter() {

    val viewList: ArrayList<ViewVehicleLiveTrackingInfoGridBeverlyBinding> = ArrayList()
    /**
     * Number of info entries that fill one page; getCount divides the array size by it.
     */
    val ITEMS_PER_SCREEN = 6
    /**
     * Each formatter gives one fraction digit and at least one integer digit, using the default
     * locale's separator, so 12.34 becomes "12.3" and 0.04 becomes "0.0"; they are var so a caller
     * can replace the pattern.
     */
    var distanceFormatter = DecimalFormat("0.0")
    var batteryLevelFormatter = DecimalFormat("0.0")
    var fuelConsumptionFormatter = DecimalFormat("0.0")
    var averageSpeedFormatter = DecimalFormat("0.0")


    /**
     * The position argument is not read, so every page gets the same six tiles; the binding's root
     * view is both added to the container and returned as the page key.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        ViewVehicleLiveTrackingInfoGridBeverlyBinding.inflate(LayoutInflater.from(container.context), container, false).apply {

            /**
             * Display static icons and labels.
             *
             * The values will be set by notifyUpdate whenever a new data is notified
             * to the tab.
             */

            tripDistance.also {
                it.mIcon.setImageResource(R.drawable.ic_distance)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_distance)
                // Placeholder shown until the first notifyUpdate reaches this page.
                it.mValue.text = "--"
            }

            avgConsumption.also {
                it.mIcon.setImageResource(R.drawable.ic_avg_cons)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_consumption)
                it.mValue.text = "--"
            }

            avgSpeed.also {
                it.mIcon.setImageResource(R.drawable.ic_avg_speed)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_speed)
                it.mValue.text = "--"
            }

            coolantTemp.also {
                it.mIcon.setImageResource(R.drawable.ic_coolant_temp)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_coolant_temp)
                it.mValue.text = "--"
            }

            battery.also {
                it.mIcon.setImageResource(R.drawable.ic_battery)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_battery_voltage)
                it.mValue.text = "--"
                // Battery and gas units are fixed here, while the unit symbols for distance,
                // consumption, speed and temperature are rewritten on each update from the
                // manager's current unit settings.
                it.mLabelUnit.text = "V"
            }

            gas.also {
                it.mIcon.setImageResource(R.drawable.ic_gas_opening)
                it.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_gas)
                it.mValue.text = "--"
                it.mLabelUnit.text = "%"
            }

            /**
             * Add the view to a list of views which allow to provide updates when a new vehicle data
             * has been notified to the fragment
             */

            viewList.add(this)
            container.addView(root)
            return root
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // Drops the binding whose root is the destroyed page, so later updates no longer write
        // into a detached view.
        viewList.removeAll { it.root == item }
    }

    /**
     * Works because instantiateItem returns the page's root view itself as its key.
     */
    override fun isViewFromObject(view: View, item: Any) = view == item
    /**
     * Rounds the page count up: 6 entries give 5/6+1 = 1 page, 7 give 6/6+1 = 2, and an empty
     * array still gives 1 page because integer division truncates -1/6 to 0.
     */
    override fun getCount() = (array.size - 1) / ITEMS_PER_SCREEN + 1

    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataBeverly) {

        viewList.forEach { view ->

            view.tripEvaluationLight.indicator.value = vehicleData.tripEvaluation.roundToInt()

            // Any level above zero shows "ON" and zero or below shows "OFF", while the indicator
            // always receives the raw level.
            val tcLevel = vehicleData.tractionControlLevel
            view.tractionControlLight.value.text = if (tcLevel > 0) "ON" else "OFF"
            view.tractionControlLight.indicator.value = tcLevel

            // Values arrive in metric units and the manager converts them to the user's chosen
            // unit before formatting, so a 12.34 km trip shown in kilometres reads "12.3".
            view.tripDistance.mValue.text = distanceFormatter.format(vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.tripDistanceKm))
            view.tripDistance.mLabelUnit.text = vehicleDataManager.distanceUnit.symbol

            view.avgConsumption.mValue.text = fuelConsumptionFormatter.format(vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.avgConsumptionKml))
            view.avgConsumption.mLabelUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol

            view.avgSpeed.mValue.text = averageSpeedFormatter.format(vehicleDataManager.speedFromMetricToCurrentUnit(vehicleData.avgSpeedKmH))
            view.avgSpeed.mLabelUnit.text = vehicleDataManager.speedUnit.symbol

            // Temperature is rounded to a whole number instead of formatted, so 87.6 in Celsius
            // shows "88"; roundToInt throws on NaN.
            view.coolantTemp.mValue.text = vehicleDataManager.temperatureFromCelsiusToCurrentUnit(vehicleData.coolantTemperatureCelsius).roundToInt().toString()
            view.coolantTemp.mLabelUnit.text = vehicleDataManager.temperatureUnit.symbol

            view.battery.mValue.text = batteryLevelFormatter.format(vehicleData.batteryLevel)

            // Gas is shown as a whole percentage, with halves rounded up, so 42.5 shows "43".
            view.gas.mValue.text = vehicleData.gasFiltered.roundToInt().toString()
        }
    }
}
