/*
 * Builds one gauge page per entry of the `QuadrantType` array for a `ViewPager` and pushes live
 * vehicle readings into the pages that exist. `instantiateItem` creates an arc view or a bars view
 * for the page's quadrant type, sets its fixed labels and arc scale, tags it with its position and
 * records it in `viewList`. `destroyItem` takes it out again. Each `notifyUpdate` overload takes
 * one vehicle data class. It walks `viewList`, maps each view's tag back to its quadrant type, and
 * writes values only for the quadrant types that data class fills. The power quadrant shares the
 * adapter-wide `animate` flag with `setAnimation`. Pages created between updates keep their setup
 * state until the next `notifyUpdate` call.
 */
package com.veltato.bike.ui.vehicle.livetracking.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.veltato.bike.R
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.VehicleDataBeverlyEuro5
import com.veltato.bike.data.VehicleDataMP3
import com.veltato.bike.data.VehicleDataMP3Navi
import com.veltato.bike.data.VehicleDataMP3_500_Euro5
import com.veltato.bike.data.VehicleDataMedley
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.VehicleDataP197_PMP3
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.data.vehicle.EnergyConsumptionUnit
import com.veltato.bike.data.vehicle.FuelConsumptionUnit
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment.QuadrantType
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingFragment.QuadrantType.*
import com.veltato.bike.ui.vehicle.livetracking.TrackingQuadrantBarsView
import com.veltato.bike.ui.vehicle.livetracking.TrackingQuadrantView
import com.veltato.bike.utils.extension.format
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * Page `i` shows the quadrant `array[i]`, so the array order is the page order. If a type appears
 * twice, it gets two pages, and every update writes to both of them.
 */
class TrackerQuadrantViewPagerAdapter(val array: Array<QuadrantType>) : PagerAdapter() {
    /**
     * Turns gauge units into integer arc steps so fractional readings keep a resolution of one
     * thousandth. For example, 42 torque units become progress 42000 on an arc whose max is
     * 100000.
     */
    private val MAX_SCALE = 1000

    /**
     * Ceilings in gauge units. Each is multiplied by `MAX_SCALE` when the arc max is set, and
     * progress values are scaled the same way.
     */
    private val TORQUE_MAX = 100
    private val SLIPPING_MAX = 100
    /**
     * Two g covers the range -1..+1 once readings are shifted up by one in the acceleration
     * branches.
     */
    private val ACCELERATION_MAX_G = 2

    /**
     * Used as the arc max without `MAX_SCALE` because RPM progress is written unscaled. A rounded
     * reading of 10000 fills the arc.
     */
    private val RPM_MAX = 10000

    /**
     * Width of the power arc. Readings are offset before scaling, so -1800 maps to 0, 0 maps to
     * 1800000 and 3600 reaches the max of 5400000.
     */
    private val ENERGY_POWER_MAX_VALUE = 5400
    /**
     * Shifts power readings so that values down to -1800 still land at or above the arc's zero.
     */
    private val ENERGY_POWER_OFFSET = 1800

    /**
     * Five ascending band thresholds per fuel unit, passed to `bars.setup` together with the
     * matching label list on every fuel update.
     */
    val FUEL_CONSUMPTION_VALUES_KML = arrayListOf(10f, 20f, 30f, 40f, 50f)
    val FUEL_CONSUMPTION_VALUES_MPG_UK = arrayListOf(20f, 40f, 60f, 100f, 120f)
    val FUEL_CONSUMPTION_VALUES_MPG_US = arrayListOf(30f, 50f, 70f, 90f, 110f)

    /**
     * Energy thresholds per energy unit. They are paired with the `ENERGY_CONSUMPTION_LABELS_*`
     * lists in the same way as the fuel lists.
     */
    val ENERGY_CONSUMPTION_VALUES_WHKM =  arrayListOf(20f, 40f, 60f, 80f, 100f)
    val ENERGY_CONSUMPTION_VALUES_WHMI = arrayListOf(40f, 70f, 100f, 130f, 160f)

    /**
     * Each label list has one more entry than its threshold list: one label below the first
     * threshold, one for each gap between neighbours (written higher first), and one above the
     * last. Threshold and label lists must stay index-aligned by unit.
     */
    val FUEL_CONSUMPTION_LABELS_KML = arrayListOf("< 10", "20-10", "30-20", "40-30", "50-40", "> 50")
    val FUEL_CONSUMPTION_LABELS_MPG_UK = arrayListOf("< 20", "40-20", "60-40", "100-60", "120-100", "> 120")
    val FUEL_CONSUMPTION_LABELS_MPG_US = arrayListOf("< 30", "50-30", "70-50", "90-70", "110-90", "> 110")

    val ENERGY_CONSUMPTION_LABELS_WHKM =  arrayListOf("< 20", "40-20", "60-40", "80-60", "100-80", "> 100")
    val ENERGY_CONSUMPTION_LABELS_WHMI =  arrayListOf("< 40", "70-40", "100-70", "130-100", "160-130", "> 160")

    /**
     * The `when` covers every `FuelConsumptionUnit`, so adding a unit does not compile until it is
     * mapped here. The same list object is returned on every call, so a caller that changes it
     * changes all later results.
     */
    fun getFuelConsumptionValues(fuelConsumptionUnit: FuelConsumptionUnit): ArrayList<Float> {
        return when (fuelConsumptionUnit) {
            FuelConsumptionUnit.METRIC -> FUEL_CONSUMPTION_VALUES_KML
            FuelConsumptionUnit.IMPERIAL -> FUEL_CONSUMPTION_VALUES_MPG_UK
            FuelConsumptionUnit.IMPERIAL_US -> FUEL_CONSUMPTION_VALUES_MPG_US
        }
    }

    /**
     * Chooses the label list for the same unit as `getFuelConsumptionValues`, so the labels
     * describe the bands that the thresholds define.
     */
    fun getFuelConsumptionLabels(fuelConsumptionUnit: FuelConsumptionUnit): ArrayList<String> {
        return when (fuelConsumptionUnit) {
            FuelConsumptionUnit.METRIC -> FUEL_CONSUMPTION_LABELS_KML
            FuelConsumptionUnit.IMPERIAL -> FUEL_CONSUMPTION_LABELS_MPG_UK
            FuelConsumptionUnit.IMPERIAL_US -> FUEL_CONSUMPTION_LABELS_MPG_US
        }
    }

    /**
     * Same mapping for `EnergyConsumptionUnit`, returning the shared threshold list held in the
     * matching field.
     */
    fun getEnergyConsumptionValues(energyConsumptionUnit: EnergyConsumptionUnit): ArrayList<Float> {
        return when (energyConsumptionUnit) {
            EnergyConsumptionUnit.METRIC -> ENERGY_CONSUMPTION_VALUES_WHKM
            EnergyConsumptionUnit.IMPERIAL -> ENERGY_CONSUMPTION_VALUES_WHMI
        }
    }

    /**
     * Returns the label list that matches `getEnergyConsumptionValues` for the same unit.
     */
    fun getEnergyConsumptionLabels(energyConsumptionUnit: EnergyConsumptionUnit): ArrayList<String> {
        return when (energyConsumptionUnit) {
            EnergyConsumptionUnit.METRIC -> ENERGY_CONSUMPTION_LABELS_WHKM
            EnergyConsumptionUnit.IMPERIAL -> ENERGY_CONSUMPTION_LABELS_WHMI
        }
    }

    /**
     * The pattern `0.0` always shows exactly one decimal with a leading zero, e.g. 2.46 becomes
     * "2.5" and 0.3 stays "0.3". It is a public `var`, so callers can replace it.
     */
    var powerFormatter = DecimalFormat("0.0")
    /**
     * Its own instance, used by every fuel and energy consumption branch.
     */
    private val consumptionFormatter = DecimalFormat("0.0")
    /**
     * Its own instance for slip readings, with the same one-decimal pattern.
     */
    private val slippingFormatter = DecimalFormat("0.0")
    /**
     * One flag for the whole adapter, not one per view. It records whether blinking has been
     * started on a power value.
     */
    var animate: Boolean = false

    /**
     * Holds only the pages currently instantiated. Each `notifyUpdate` iterates this list, so
     * pages the pager has destroyed get no updates until they are created again.
     */
    val viewList = ArrayList<View>()

    /**
     * `#AARRGGBB` form: a partly transparent white for the description and unit texts.
     */
    val COLOR_DESCRIPTION = Color.parseColor("#BBFFFFFF")
    /**
     * A partly transparent black for the arc track behind the transparent progress.
     */
    val COLOR_ARC = Color.parseColor("#AA000000")

    /**
     * The view class is chosen by `array[position]`: bars views for the two consumption types, arc
     * views for the rest. Every arc branch makes progress transparent and colours only the track,
     * and each sets its own max in scaled units.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = when (array[position]) {
            SPEED -> {
                TrackingQuadrantView(container.context).apply {
                    description.text = container.context.getString(R.string.live_tracking_quadrant_speed_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    // 1000 × 120 gives a max of 120000 for the speed arc.
                    seekArc.max = MAX_SCALE * getMaxSpeedKmhForVehicle()
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            RPM -> {
                TrackingQuadrantView(container.context).apply {
                    valueUnit.text = container.context.getString(R.string.live_tracking_quadrant_rpm_unit)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    description.text = container.context.getString(R.string.live_tracking_quadrant_rpm_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    // Unscaled max of 10000 to match the unscaled RPM progress.
                    seekArc.max = RPM_MAX
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            FUEL_CONSUMPTION -> {
                // No thresholds, labels or unit symbol are set here. The fuel branches of
                // `notifyUpdate` supply them on every update.
                TrackingQuadrantBarsView(container.context).apply {
                    description.text = container.context.getString(R.string.live_tracking_quadrant_fuel_consumption_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                }
            }
            TORQUE -> {
                TrackingQuadrantView(container.context).apply {
                    valueUnit.text = container.context.getString(R.string.live_tracking_quadrant_torque_unit)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    description.text = container.context.getString(R.string.live_tracking_quadrant_torque_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    // 1000 × 100 gives 100000, so a rounded reading of 100 fills the arc.
                    seekArc.max = MAX_SCALE * TORQUE_MAX
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            ACCELERATION -> {
                TrackingQuadrantView(container.context).apply {
                    description.text = container.context.getString(R.string.live_tracking_quadrant_acceleration_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    valueUnit.text = container.context.getString(R.string.live_tracking_quadrant_acceleration_unit_kw)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    // 1000 × 2 gives 2000, the top of the shifted -1..+1 range.
                    seekArc.max = MAX_SCALE * ACCELERATION_MAX_G
                    value.setTextColor(Color.WHITE)
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            SLIPPING -> {
                TrackingQuadrantView(container.context).apply {
                    description.text = container.context.getString(R.string.live_tracking_quadrant_slipping_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    valueUnit.text = container.context.getString(R.string.live_tracking_quadrant_slipping_unit)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    // 100 × 1000 gives 100000. With the slip mapping in `notifyUpdate`, a reading
                    // of 20 reaches this max.
                    seekArc.max = SLIPPING_MAX * MAX_SCALE
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            ENERGY_POWER -> {
                TrackingQuadrantView(container.context).apply {
                    valueUnit.text = container.context.getString(R.string.live_tracking_quadrant_energy_power_unit)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                    description.text = container.context.getString(R.string.live_tracking_quadrant_energy_power_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    // 5400 × 1000 gives 5400000, matching the offset mapping of power readings.
                    seekArc.max = ENERGY_POWER_MAX_VALUE * MAX_SCALE
                    seekArc.progressColor = Color.TRANSPARENT
                    seekArc.setArcColor(COLOR_ARC)
                }
            }
            ENERGY_CONSUMPTION -> {
                // Energy bars get their thresholds, labels and symbol only from the energy
                // consumption branch of `notifyUpdate`.
                TrackingQuadrantBarsView(container.context).apply {
                    description.text = container.context.getString(R.string.live_tracking_quadrant_energy_consumption_label)
                    description.setTextColor(COLOR_DESCRIPTION)
                    value.setTextColor(Color.WHITE)
                    valueUnit.setTextColor(COLOR_DESCRIPTION)
                }
            }
        }
        // `notifyUpdate` reads this tag back with `as Int` and uses it as the index into `array`,
        // so it must stay the `Int` position.
        view.tag = position
        (container as? ViewPager)?.addView(view)

        // Registering the view here is what makes it reachable by `notifyUpdate`.
        viewList.add(view)
        // Returning the view itself as the page key is what lets `isViewFromObject` compare by
        // equality.
        return view
    }

    /**
     * Removes the view from the pager when the container is a `ViewPager`, and from `viewList`
     * when the item is a `View`. After that, updates skip it.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        (container as? ViewPager)?.removeView(item as? View)
        if(item is View){
            viewList.remove(item)
        }
    }

    /**
     * Holds because `instantiateItem` returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    /**
     * The pager asks for positions 0 until this size, and each position indexes `array`.
     */
    override fun getCount(): Int {
        return array.size
    }

    /**
     * Overloads are chosen at compile time by the static type of `vehicleData`. For this data
     * class only the torque, acceleration and fuel quadrants are written, and views of the other
     * types keep whatever they already show.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMedley) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // `roundToInt` rounds halves up before scaling, e.g. 42.6 becomes 43, so
                        // progress is 43000 and the text is "43".
                        vehicleData.gasFiltered.roundToInt().let{roundedTorqueNm->
                            it.seekArc.progress = roundedTorqueNm * MAX_SCALE
                            it.value.text = roundedTorqueNm.toString()
                        }
                    }
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // The +1 shift maps -1 to 0, 0 to 1000 and +1 to 2000, which is the arc
                        // max. Readings outside -1..+1 park the marker at an end of the arc.
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    //N/A
                }
                SLIPPING ->{
                    //N/A
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        // The reading is converted from km/l to the manager's current unit before
                        // it reaches the bars, so the value and the thresholds share one unit.
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            // `setup` runs on every update, before the value is set, so a unit
                            // change made between updates gets the matching thresholds and labels
                            // before the converted value is placed.
                            it.bars.setValue(consumption.toFloat())
                            // One decimal, e.g. 31.27 shows as "31.3".
                            it.value.text = consumptionFormatter.format(consumption)
                            // The symbol is read on every update, so it follows the unit change in
                            // the same pass as the bars.
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * For this data class only the torque, power and energy consumption quadrants are written.
     * Speed, acceleration, RPM, slipping and fuel views are left as they are.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataP197_PMP3) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // Same rounding and ×1000 scaling as the other torque branches, against
                        // the arc max of 100000.
                        vehicleData.gasFiltered.roundToInt().let{roundedTorqueNm->
                            it.seekArc.progress = roundedTorqueNm * MAX_SCALE
                            it.value.text = roundedTorqueNm.toString()
                        }
                    }
                }
                ACCELERATION ->{
                    //N/A
                }
                RPM ->{
                    //N/A
                }
                SLIPPING ->{
                    //N/A
                }
                ENERGY_POWER ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.instantPower.let{instantPowerW->
                            it.seekArc.progress = ((instantPowerW + ENERGY_POWER_OFFSET) * MAX_SCALE).toInt()
                            // The reading is divided by 1000 before formatting with
                            // `powerFormatter`.
                            it.value.text = powerFormatter.format(instantPowerW / 1000)
                            // Blinking starts on the first negative reading and goes on while
                            // readings stay negative. Any other update clears the animation and
                            // resets the flag.
                            if(instantPowerW < 0) {
                                // The flag check keeps repeated negative readings from restarting
                                // the animation, and with it the captured text colour, on every
                                // update.
                                if (!animate) setAnimation(it.value)
                                animate = true
                            }else{
                                // A zero or positive reading stops blinking on this view's value
                                // text.
                                it.value.clearAnimation()
                                animate = false
                            }
                        }
                    }
                }
                FUEL_CONSUMPTION -> {
                    //N/A
                }
                ENERGY_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        // The instant energy consumption goes through the manager's
                        // metric-to-current conversion, and the result is used for the bars value,
                        // the text and the unit choice.
                        vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(vehicleData.instantEnergyConsumption).let { consumption ->
                            it.bars.setup(getEnergyConsumptionValues(vehicleDataManager.energyConsumptionUnit), getEnergyConsumptionLabels(vehicleDataManager.energyConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.energyConsumptionUnit.symbol
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the same three quadrants as the `VehicleDataMedley` overload (torque, acceleration
     * and fuel), with identical mappings.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMedleyEuro5) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // Same rounding and scaling as the other torque branches, e.g. 42.6 gives
                        // progress 43000.
                        vehicleData.gasFiltered.roundToInt().let{roundedTorqueNm->
                            it.seekArc.progress = roundedTorqueNm * MAX_SCALE
                            it.value.text = roundedTorqueNm.toString()
                        }
                    }
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            // Same +1 shift as the other acceleration branches: 0.5 g gives
                            // progress 1500.
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    //N/A
                }
                SLIPPING ->{
                    //N/A
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        // Fuel consumption is converted from km/l to the current unit here, as in
                        // the other fuel branches.
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * For this data class the acceleration, RPM and fuel quadrants are written. Torque, slipping
     * and the energy quadrants stay untouched.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMP3Navi) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    //N/A
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // Rounded and written unscaled, e.g. 6543.5 becomes 6544 against the arc
                        // max of 10000.
                        vehicleData.rpmFiltered.roundToInt().let{roundedRPM->
                            it.value.text = roundedRPM.toString()
                            it.seekArc.progress = roundedRPM
                        }
                    }
                }
                SLIPPING ->{
                    //N/A
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * For this data class the acceleration, RPM, slipping and fuel quadrants are written.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataBeverly) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    //N/A
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.rpmFiltered.roundToInt().let{roundedRPM->
                            it.value.text = roundedRPM.toString()
                            it.seekArc.progress = roundedRPM
                        }
                    }
                }
                SLIPPING ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.slipFiltered.let{slipPc->
                            it.value.text = slippingFormatter.format(slipPc)
                            // `SLIPPING_MAX / 20` is integer division and gives 5. A slip of 8.0
                            // becomes 8 × 5 × 1000 = 40000 of 100000, and 20 fills the arc.
                            it.seekArc.progress = (slipPc * (SLIPPING_MAX / 20) * MAX_SCALE).toInt()
                        }
                    }
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * Same as the `VehicleDataBeverly` overload except that slipping is not written.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataBeverlyEuro5) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    //N/A
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            // A reading of -0.25 g gives progress 750 on the 2000-step arc.
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        // Rounded RPM goes straight into progress, as in the other RPM branches.
                        vehicleData.rpmFiltered.roundToInt().let{roundedRPM->
                            it.value.text = roundedRPM.toString()
                            it.seekArc.progress = roundedRPM
                        }
                    }
                }
                SLIPPING ->{
                    //N/A
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * Writes acceleration, RPM, slipping and fuel, with the same mappings as the
     * `VehicleDataBeverly` overload.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMP3) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    //N/A
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.rpmFiltered.roundToInt().let{roundedRPM->
                            it.value.text = roundedRPM.toString()
                            it.seekArc.progress = roundedRPM
                        }
                    }
                }
                SLIPPING ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.slipFiltered.let{slipPc->
                            it.value.text = slippingFormatter.format(slipPc)
                            // Same ×5 slip mapping as the other slipping branches, e.g. 4.0 gives
                            // progress 20000.
                            it.seekArc.progress = (slipPc * (SLIPPING_MAX / 20) * MAX_SCALE).toInt()
                        }
                    }
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * Writes the same four quadrants as the `VehicleDataMP3` overload, with identical mappings.
     */
    fun notifyUpdate(vehicleDataManager: BaseVehicleDataManager, vehicleData: VehicleDataMP3_500_Euro5) {
        viewList.forEach { view->
            when(array[view.tag as Int]){
                SPEED ->{
                    //N/A
                }
                TORQUE ->{
                    //N/A
                }
                ACCELERATION ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.accelerationFiltered.let{accelerationG->
                            it.value.text = (accelerationG).format(1)
                            it.seekArc.progress = ((accelerationG + 1) * MAX_SCALE).toInt()
                        }
                    }
                }
                RPM ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.rpmFiltered.roundToInt().let{roundedRPM->
                            it.value.text = roundedRPM.toString()
                            it.seekArc.progress = roundedRPM
                        }
                    }
                }
                SLIPPING ->{
                    view.let { it as? TrackingQuadrantView }?.let {
                        vehicleData.slipFiltered.let{slipPc->
                            it.value.text = slippingFormatter.format(slipPc)
                            // Same ×5 slip mapping, e.g. 12.0 gives progress 60000.
                            it.seekArc.progress = (slipPc * (SLIPPING_MAX / 20) * MAX_SCALE).toInt()
                        }
                    }
                }
                ENERGY_POWER ->{
                    //N/A
                }
                FUEL_CONSUMPTION -> {
                    view.let { it as? TrackingQuadrantBarsView }?.let {
                        vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(vehicleData.consumptionKmlFiltered).let { consumption ->
                            it.bars.setup(getFuelConsumptionValues(vehicleDataManager.fuelConsumptionUnit), getFuelConsumptionLabels(vehicleDataManager.fuelConsumptionUnit))
                            it.bars.setValue(consumption.toFloat())
                            it.value.text = consumptionFormatter.format(consumption)
                            it.valueUnit.text = vehicleDataManager.fuelConsumptionUnit.symbol
                        }
                    }
                }
                ENERGY_CONSUMPTION -> {
                    //N/A
                }
            }
        }
    }

    /**
     * Fades the text from invisible to fully visible over 200 ms after a 20 ms offset, then back
     * again, with infinite repeats, so the value pulses until its animation is cleared.
     */
    fun setAnimation(textView : TextView){
        val animation = AlphaAnimation(0.0f,1.0f)
        animation.duration = 200
        animation.startOffset = 20
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        // Restores the colour the text had before blinking started
        val currentTextColor = textView.currentTextColor
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // The repeat count is infinite, so the animation does not end by itself. This callback
            // only matters when something else ends it, and it then resets the colour and detaches
            // the animation.
            override fun onAnimationEnd(animation: Animation?) {
                textView.setTextColor(currentTextColor)
                textView.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        // The animation is started right away on the given view, replacing any animation already
        // set on that view.
        textView.startAnimation(animation)
    }

    /**
     * Returns 120 whatever the vehicle. The speed arc max multiplies it by `MAX_SCALE`, giving
     * 120000.
     */
    fun getMaxSpeedKmhForVehicle() : Int{
        return 120
    }
}
