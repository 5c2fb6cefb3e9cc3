/*
 * Chooses which maintenance figures to show from the associated vehicle's model and pushes them as
 * text into the fragment's rows. The model is resolved once at construction and drives three
 * parallel when blocks: itemCount tells the fragment how many rows to build, start writes the
 * labels, and updateData formats each figure or falls back to "--". Row positions must agree
 * across these blocks, so a model showing two figures uses positions 0 and 1, and a model showing
 * one uses only 0. The fragment must build its rows before start runs, or the writes are dropped.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.maintenance

import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.IVehicleModel
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Vehicle
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class TabMaintenancePresenter(view: TabMaintenanceFragment) {

    private val view: TabMaintenanceFragment = view
    /**
     * Keeps one decimal and takes its separator from the default locale, so 12.64 shows as 12.6
     * before the " v" suffix is added.
     */
    var batteryLevelFormatter: DecimalFormat = DecimalFormat("0.0")
    /**
     * Day, month, four-digit year, in the default locale.
     */
    var dateFormatter: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Resolved from DataManager once, when the presenter is constructed; the !! throws if no model
     * is associated at that moment.
     */
    private val vehicleModel = VehicleModel.Model.fromVehicleModel(DataManager.associatedVehicleModel!!)

    fun start() {
        // Update data.
        this.updateData(DataManager.associatedVehicle, DataManager.associatedVehicleModel);

        // Setup titles
        when (this.vehicleModel) {
            VehicleModel.Model.MEDLEY,
            VehicleModel.Model.BEVERLY_E5,
            VehicleModel.Model.MEDLEY_E5,
            VehicleModel.Model.MP3_NAVI,
            VehicleModel.Model.MP3_NAVI_400 -> {
                this.view.setQuadrantLabel(0, this.view.getString(R.string.statistics_maintenance_next_service_title))
                this.view.setQuadrantLabel(1, this.view.getString(R.string.statistics_maintenance_battery_level_title))
            }
            VehicleModel.Model.BEVERLY,
            VehicleModel.Model.MP3_MAXI_E5,
            VehicleModel.Model.MP3_300_E5 -> this.view.setQuadrantLabel(0, this.view.getString(R.string.statistics_maintenance_battery_level_title))
            // Labels here follow updateData's order for this model: the charge date at position 0
            // and the charge count at 1.
            VehicleModel.Model.P197 -> {
                this.view.setQuadrantLabel(0, this.view.getString(R.string.statistics_maintenance_charge_battery_before_title))
                this.view.setQuadrantLabel(1, this.view.getString(R.string.statistics_maintenance_charges_number))
            }
        }
    }

    /**
     * Always returns the same drawable; the fragment still checks for a zero id.
     */
    val maintenanceBackgroundResId: Int
        get() {
            return R.drawable.bg_stat_maintenance
        }

    val itemCount: Int
        get() {
            return when (this.vehicleModel) {
                VehicleModel.Model.MEDLEY,
                VehicleModel.Model.BEVERLY_E5,
                VehicleModel.Model.MEDLEY_E5,
                VehicleModel.Model.MP3_NAVI,
                VehicleModel.Model.MP3_NAVI_400,
                VehicleModel.Model.P197 -> 2
                VehicleModel.Model.BEVERLY,
                VehicleModel.Model.MP3_300_E5,
                VehicleModel.Model.MP3_MAXI_E5 -> 1
            }
        }

    // Public
    fun updateData(vehicle: Vehicle?, vehicleModel: IVehicleModel?) {
        // If either argument is null, nothing is written and the rows keep their current text.
        if (vehicle != null && vehicleModel != null) {
            // Branches on the model cached at construction, not on the vehicleModel argument,
            // which is only passed on to the distance lookup.
            when (this.vehicleModel) {
                VehicleModel.Model.MEDLEY,
                VehicleModel.Model.BEVERLY_E5,
                VehicleModel.Model.MEDLEY_E5,
                VehicleModel.Model.MP3_NAVI,
                VehicleModel.Model.MP3_NAVI_400 -> {
                    // Next Service.
                    val kilometersToNextService = DataManager.vehicleDataManager.getKilometersToNextService(vehicle, vehicleModel)
                    var nextServiceRawToShow: String
                    // A null distance shows "--"; otherwise the value is converted to the user's
                    // unit, rounded to a whole number and given the unit symbol, e.g. a converted
                    // 1234.6 becomes "1235" followed by the symbol.
                    if (kilometersToNextService != null) {
                        // Show data.
                        nextServiceRawToShow = DataManager
                                .vehicleDataManager
                                .distanceFromMetricToCurrentUnit(kilometersToNextService)
                                .roundToInt()
                                .toString() +
                                DataManager.vehicleDataManager.distanceUnit.symbol
                    } else {
                        nextServiceRawToShow = "--"
                    }
                    this.view.setQuadrantValue(0, nextServiceRawToShow)

                    // Battery level.
                    val batteryLevelRaw = vehicle.batteryLevel
                    // Stays "--" when no level is stored.
                    var batteryLevelRawToShow = "--"
                    if (batteryLevelRaw != null) {
                        batteryLevelRawToShow = this.batteryLevelFormatter.format(batteryLevelRaw) + " v"
                    }
                    this.view.setQuadrantValue(1, batteryLevelRawToShow)
                }

                VehicleModel.Model.BEVERLY,
                VehicleModel.Model.MP3_300_E5,
                VehicleModel.Model.MP3_MAXI_E5 -> {
                    val batteryLevelRaw = vehicle.batteryLevel
                    var batteryLevelRawToShow = "--"
                    if (batteryLevelRaw != null) {
                        batteryLevelRawToShow = this.batteryLevelFormatter.format(batteryLevelRaw) + " v"
                    }
                    // This group has a single row, so the level goes to position 0.
                    this.view.setQuadrantValue(0, batteryLevelRawToShow)
                }

                VehicleModel.Model.P197 -> {
                    // Last date for charge (seconds).
                    val lastDateForChargeRaw = vehicle.lastDateForCharge
                    var lastDateForChargeRawToShow = "--"
                    if (lastDateForChargeRaw != null) {
                        val date = Date()
                        // The stored value is in seconds and Date expects milliseconds; because
                        // the operand is a Long, 2,000,000,000 seconds gives 2,000,000,000,000 ms
                        // without Int overflow.
                        date.time = 1000 * lastDateForChargeRaw.toLong()
                        lastDateForChargeRawToShow = this.dateFormatter.format(date)
                    }
                    this.view.setQuadrantValue(0, lastDateForChargeRawToShow)

                    // Charges number.
                    val chargesNumberRaw = vehicle.chargesNumber
                    var chargesNumberRawToShow = "--"
                    if (chargesNumberRaw != null) {
                        // Shown as a plain number with no unit or grouping.
                        chargesNumberRawToShow = chargesNumberRaw.toString()
                    }
                    this.view.setQuadrantValue(1, chargesNumberRawToShow)
                }
            }
        }
    }
}
