/*
 * Drives a ViewPager of identical six-tile trip dashboards for P197 data. Each page is inflated
 * with icons, labels and "--" placeholders in instantiateItem and tracked in viewList until
 * destroyItem removes it. notifyUpdate fills every tracked page from the vehicle data. Pages added
 * after an update stay on placeholders until the next call. Distances, speed and average
 * consumption use the manager's current units, while energy totals are always shown in the metric
 * energy unit.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataP197_PMP3
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.data.vehicle.EnergyUnit
import com.veltato.bike.databinding.ViewVehicleLiveTrackingInfoGridP197Binding
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment

import java.text.DecimalFormat

import kotlin.math.roundToInt

class TrackerInfoViewPagerAdapterP197(
    val array: Array<LiveTrackingFragment.InfoType>
) : PagerAdapter() {

    /**
     * Contains only the bindings of attached pages, and these are the targets of notifyUpdate.
     */
    val viewList = ArrayList<ViewVehicleLiveTrackingInfoGridP197Binding>()

    /**
     * Used only by getCount.
     */
    val ITEMS_PER_SCREEN = 6

    /**
     * Formats the trip distance with one decimal. The other numeric tiles are rounded to integers
     * in notifyUpdate.
     */
    var distanceFormatter = DecimalFormat("0.0")

    /**
     * position is ignored, and the trip evaluation indicator is not set here, so it keeps its
     * layout default until notifyUpdate calls setValue.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val binding =
            ViewVehicleLiveTrackingInfoGridP197Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false,
            )

        binding.tripDistance.mIcon.setImageResource(R.drawable.ic_distance_elettrica)
        binding.tripDistance.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_distance)
        binding.tripDistance.mValue.text = "--"

        binding.avgConsumption.mIcon.setImageResource(R.drawable.ic_avg_cons_elettrica)
        binding.avgConsumption.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_consumption)
        binding.avgConsumption.mValue.text = "--"

        binding.avgSpeed.mIcon.setImageResource(R.drawable.ic_avg_speed_elettrica)
        binding.avgSpeed.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_avg_speed)
        binding.avgSpeed.mValue.text = "--"

        binding.energyConsumption.mIcon.setImageResource(R.drawable.ic_en_trip_elettrica)
        binding.energyConsumption.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_energy_consumption)
        binding.energyConsumption.mValue.text = "--"

        binding.energyRecovered.mIcon.setImageResource(R.drawable.ic_recover_energy_elettrica)
        binding.energyRecovered.mLabel.text = container.context.getString(R.string.live_tracking_info_trip_energy_recovered)
        binding.energyRecovered.mValue.text = "--"

        binding.residualRange.mIcon.setImageResource(R.drawable.ic_battery_voltage)
        binding.residualRange.mLabel.text = container.context.getString(R.string.live_tracking_info_residual_range)
        binding.residualRange.mValue.text = "--"

        // Registering before the page is returned lets the next notifyUpdate reach it.
        viewList.add(binding)

        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
        // The binding is removed by comparing its root with the destroyed page object.
        viewList.removeAll { it.root == item }
    }

    override fun isViewFromObject(view: View, item: Any) = view == item

    /**
     * Rounds the item count up to whole pages of six, so 12 items give 11/6+1 = 2 pages and 13
     * give 3.
     */
    override fun getCount() = (array.size - 1) / ITEMS_PER_SCREEN + 1

    /**
     * Every registered page gets the same values, so the call should follow each data change.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataP197_PMP3) {

        for (binding in viewList) {
            binding.tripEvaluation.indicator.setValue(vehicleData.ecoBarsTrip)
            binding.tripDistance.mValue.text = distanceFormatter.format(vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.tripDistanceKm))
            binding.tripDistance.mLabelUnit.text = vehicleDataManager.getDistanceUnit().symbol
            // Average energy consumption is converted to the current unit and then rounded, so
            // 54.5 is shown as "55".
            binding.avgConsumption.mValue.text = vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(vehicleData.tripEnergyAvgConsumption).roundToInt().toString()
            binding.avgConsumption.mLabelUnit.text = vehicleDataManager.getEnergyConsumptionUnit().symbol
            binding.avgSpeed.mValue.text = vehicleDataManager.speedFromMetricToCurrentUnit(vehicleData.avgSpeedKmH).roundToInt().toString()
            binding.avgSpeed.mLabelUnit.text = vehicleDataManager.getSpeedUnit().symbol
            binding.energyConsumption.mValue.text = vehicleData.tripEnergyConsumption.roundToInt().toString()
            // Trip energy consumed and recovered are shown unconverted, always with the metric
            // symbol.
            binding.energyConsumption.mLabelUnit.text = EnergyUnit.METRIC.symbol
            binding.energyRecovered.mValue.text = vehicleData.tripEnergyRecovered.roundToInt().toString()
            binding.energyRecovered.mLabelUnit.text = EnergyUnit.METRIC.symbol
            // Residual range uses the same distance conversion and unit as trip distance, but it
            // is rounded to a whole number instead of one decimal.
            binding.residualRange.mValue.text = vehicleDataManager.distanceFromMetricToCurrentUnit(vehicleData.residualRangeKm).roundToInt().toString()
            binding.residualRange.mLabelUnit.text = vehicleDataManager.getDistanceUnit().symbol
        }

    }

}
