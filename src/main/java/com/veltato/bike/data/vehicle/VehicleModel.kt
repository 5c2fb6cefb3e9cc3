/*
 * Describes one vehicle model as loaded from JSON through Gson field names, and answers the
 * IVehicleModel capability questions by matching modelId against the ID_ constants in the
 * companion object. Most answers are fixed tables keyed on the id. They cover the dashboard type,
 * the services file, the notification set, clock sync, device management and similar flags, and an
 * unlisted id falls to the else branch or passes the not-equal chains. Only Model.fromVehicleModel
 * rejects unlisted ids, by throwing. The object also crosses process or component boundaries as a
 * Parcelable, so writeToParcel and CREATOR must keep the same field order.
 */
package com.veltato.bike.data.vehicle

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.appdoit.utils.resources.XRResourcesUtils
import com.google.gson.annotations.SerializedName
import com.veltato.bike.R
import com.veltato.bike.data.notification.AppAlertManager

/**
 * Values come straight from the JSON keys named in SerializedName. Three flags are nullable
 * Booleans so an absent value stays distinct from false, and featureBitmask defaults to 0 when
 * built from Kotlin without it.
 */
data class VehicleModel (

    @SerializedName("model_id")
    val modelId: String,

    @SerializedName("model_family")
    val modelFamily: String,

    @SerializedName("model_name")
    val modelName: String,

    @SerializedName("engine_size")
    val engineSize: String,

    @SerializedName("engine_size_unit")
    val engineSizeUnit: String,

    @SerializedName("navigator")
    val hasNavigator: Boolean,

    @SerializedName("fall_detection")
    val fallDetection: Boolean?,

    @SerializedName("has_primary_contact")
    val hasPrimaryContact: Boolean?,

    @SerializedName("is_pmp3")
    val isPMP3: Boolean?,

    @SerializedName("dbc_filename")
    val dbcFileName: String,

    @SerializedName("display_handle_devices")
    val displayHandleDevices: Boolean,

    @SerializedName("feature_bitmask")
    val featureBitmask: Int = 0

) : Parcelable, IVehicleModel {

    /**
     * Groups the fine-grained model ids into coarser families, and several ids share one value;
     * for example, mp3_400_e5 and mp3_500_e5 both give MP3_MAXI_E5, and the two 2019 medley ids
     * without e5 both give MEDLEY.
     */
    enum class Model {
        BEVERLY,
        BEVERLY_E5,
        MEDLEY,
        MEDLEY_E5,
        MP3_300_E5,
        MP3_MAXI_E5,
        P197,
        MP3_NAVI,
        MP3_NAVI_400;

        companion object {
            /**
             * Throws RuntimeException for any id not listed rather than returning a default. Both
             * overloads hold the same table, so an added id has to go into each.
             */
            fun fromVehicleModel(vehicleModel: VehicleModel): Model {
                return when (vehicleModel.modelId) {
                    ID_beverly_e5 -> BEVERLY_E5
                    ID_mp3_400_e5 -> MP3_MAXI_E5
                    ID_mp3_500_e5 -> MP3_MAXI_E5
                    ID_MP3_NAVI_400 -> MP3_NAVI_400
                    ID_mp3_300_hpe_e5 -> MP3_300_E5
                    ID_medley_my_2019_125 -> MEDLEY
                    ID_medley_my_2019_150 -> MEDLEY
                    ID_beverly_my_2020_350 -> BEVERLY
                    ID_medley_my_2019_125_e5 -> MEDLEY_E5
                    ID_medley_my_2019_150_e5 -> MEDLEY_E5
                    ID_P197 -> P197
                    ID_beverly_300_e5 -> BEVERLY_E5
                    ID_MP3_NAVI -> MP3_NAVI
                    ID_mp3_310 -> BEVERLY_E5
                    else -> throw RuntimeException("vehicle model ${vehicleModel.modelId} not handled")
                }
            }

            /**
             * Same mapping for a raw id string, for callers that have no VehicleModel instance.
             */
            fun fromVehicleModel(vehicleModel: String): Model {
                return when (vehicleModel) {
                    ID_beverly_e5 -> BEVERLY_E5
                    ID_mp3_400_e5 -> MP3_MAXI_E5
                    ID_mp3_500_e5 -> MP3_MAXI_E5
                    ID_MP3_NAVI_400 -> MP3_NAVI_400
                    ID_mp3_300_hpe_e5 -> MP3_300_E5
                    ID_medley_my_2019_125 -> MEDLEY
                    ID_medley_my_2019_150 -> MEDLEY
                    ID_beverly_my_2020_350 -> BEVERLY
                    ID_MP3_NAVI -> MP3_NAVI
                    ID_medley_my_2019_125_e5 -> MEDLEY_E5
                    ID_medley_my_2019_150_e5 -> MEDLEY_E5
                    ID_P197 -> P197
                    ID_beverly_300_e5 -> BEVERLY_E5
                    ID_mp3_310 -> BEVERLY_E5
                    else -> throw RuntimeException("vehicle model $vehicleModel not handled")
                }
            }
        }
    }

    /**
     * Returns the display name instead of the data-class field dump, so string conversion shows
     * only modelName.
     */
    override fun toString(): String {
        return modelName
    }

    /**
     * Resolves dbcFileName by name into a raw resource id through XRResourcesUtils, so the file
     * name from the JSON must match a raw resource name.
     */
    fun getDBCRawResourceId(context: Context) : Int {
        return XRResourcesUtils.getRawResourceIdFromName(context, dbcFileName)
    }

    /**
     * Builds a resource name from the id, e.g. modelId "mp3_navi" gives "ph_mp3_navi".
     */
    fun getVehiclePictureResourceName() : String = "ph_$modelId"

    override fun getHasSearchGasStation(): Boolean {
        return false
    }

    /**
     * Negative list: five ids return false and every other id, including unlisted ones, returns
     * true.
     */
    override fun getTotalMileageFromOdometer(): Boolean {
        return modelId != ID_beverly_my_2020_350 && modelId != ID_mp3_300_hpe_e5 && modelId != ID_mp3_500_e5 && modelId != ID_mp3_400_e5 && modelId != ID_mp3_310
    }

    /**
     * Several ids share one file, e.g. both navi ids and p197 use service_mp3_500, and two ids
     * take their file from the connection module's R class. Any id not listed returns 0.
     */
    override fun getServicesFileRawResourceId(): Int {
        return when (modelId) {
            ID_mp3_310 -> R.raw.service_mp3_300
            ID_beverly_e5 -> R.raw.service_beverly_400
            ID_beverly_300_e5 -> R.raw.service_beverly_300
            ID_mp3_400_e5 -> R.raw.service_mp3_350
            ID_mp3_500_e5 -> R.raw.service_mp3_500
            ID_MP3_NAVI_400, ID_MP3_NAVI -> R.raw.service_mp3_500
            ID_medley_my_2019_125 -> R.raw.service_medley_e4_e5
            ID_medley_my_2019_125_e5 -> R.raw.service_medley_e4_e5
            ID_medley_my_2019_150 -> R.raw.service_medley_e4_e5
            ID_medley_my_2019_150_e5 -> R.raw.service_medley_e4_e5
            ID_beverly_my_2020_350 -> com.veltato.bike.connection.R.raw.beverly_350
            ID_mp3_300_hpe_e5 -> com.veltato.bike.connection.R.raw.mp3_300e5
            ID_P197 -> R.raw.service_mp3_500
            else -> 0
        }
    }

    // NOTIFICATIONS
    override fun getNotificationList(): List<AppAlertManager.NotificationType> {
        // Builds a new list on each call. p197 gets charge, state-of-charge and external
        // temperature alerts with no LOW_FUEL, the two navi ids get BATTERY_ISSUE instead of
        // LOW_FUEL, and every other id gets the fuel-based set.
        return  when(modelId) {
            ID_P197 -> arrayListOf(
                AppAlertManager.NotificationType.CHARGE_LATER,
                AppAlertManager.NotificationType.CHARGE_NOW,
                AppAlertManager.NotificationType.LOW_SOC,
                AppAlertManager.NotificationType.SERVICE_CHECK,
                AppAlertManager.NotificationType.ENGINE_ISSUE,
                AppAlertManager.NotificationType.LOW_EXTERNAL_TEMP
            )
            ID_MP3_NAVI, ID_MP3_NAVI_400 -> arrayListOf (
                AppAlertManager.NotificationType.BATTERY_ISSUE,
                AppAlertManager.NotificationType.ENGINE_ISSUE,
                AppAlertManager.NotificationType.SERVICE_CHECK
            )
            else -> arrayListOf(
                AppAlertManager.NotificationType.LOW_FUEL,
                AppAlertManager.NotificationType.SERVICE_CHECK,
                AppAlertManager.NotificationType.ENGINE_ISSUE
            )
        }
    }

    /**
     * The same three roles for every model, in this order.
     */
    override fun getBluetoothRoleList(): List<IVehicleModel.BluetoothRoleType> {
        return arrayListOf(IVehicleModel.BluetoothRoleType.APP_ONLY, IVehicleModel.BluetoothRoleType.SMARTPHONE, IVehicleModel.BluetoothRoleType.HANDSFREE_DRIVER)
    }

    override fun supportsHighRate(): Boolean {
        return false
    }

    override fun dealersFilter(): String? {
        return null
    }

    /**
     * Fixed value for every model, not derived from modelId.
     */
    override fun getFirstServiceKm(): Double {
        return 1000.0
    }

    /**
     * Fixed value for every model, like getFirstServiceKm.
     */
    override fun getOtherServiceKm(): Double {
        return 10000.0
    }

    // BRANCHINGS
    override fun dataUnitsFromAppSettings(): Boolean {
        // True only for these four ids; every other id returns false.
        return when (modelId) {
            ID_mp3_400_e5, ID_mp3_500_e5, ID_mp3_300_hpe_e5, ID_beverly_my_2020_350 ->
                true
            else ->
                false
        }
    }

    // TOPIC: DEVICES
    override fun canManageDevices(): Boolean {
        // Negative list over eleven ids. Of the known ids, only medley_my_2019_125,
        // medley_my_2019_150 and mp3_300_hpe_e5 return true, and so does any unlisted id.
        return (
            modelId != ID_beverly_e5 &&
            modelId != ID_mp3_400_e5 &&
            modelId != ID_mp3_500_e5 &&
            modelId != ID_MP3_NAVI_400 &&
            modelId != ID_MP3_NAVI &&
            modelId != ID_beverly_my_2020_350 &&
            modelId != ID_medley_my_2019_125_e5 &&
            modelId != ID_medley_my_2019_150_e5 &&
            modelId != ID_P197 &&
            modelId != ID_beverly_300_e5 &&
            modelId != ID_mp3_310
        )
    }

    // TOPIC: OTHER TYPES
    override fun enableClockSync(): Boolean {
        // Negative list differing from canManageDevices: mp3_300_hpe_e5 is excluded here while
        // mp3_310 is not. Of the known ids, only mp3_310 and the two 2019 medley ids without e5
        // return true, plus any unlisted id.
        return (
            modelId != ID_beverly_e5 &&
            modelId != ID_mp3_400_e5 &&
            modelId != ID_mp3_500_e5 &&
            modelId != ID_MP3_NAVI_400 &&
            modelId != ID_mp3_300_hpe_e5 &&
            modelId != ID_MP3_NAVI &&
            modelId != ID_beverly_my_2020_350 &&
            modelId != ID_medley_my_2019_125_e5 &&
            modelId != ID_medley_my_2019_150_e5 &&
            modelId != ID_P197 &&
            modelId != ID_beverly_300_e5
        )
    }

    /**
     * True for four ids only.
     */
    override fun hasSeatOpener(): Boolean {
        return when (modelId) {
            ID_mp3_400_e5, ID_mp3_500_e5, ID_medley_my_2019_125_e5, ID_medley_my_2019_150_e5 ->
                true
            else ->
                false
        }
    }

    /**
     * Chosen from modelId alone, without reading the isPMP3 field. The ten listed ids get PMP3,
     * and all others, including unlisted ids, get PMP2.
     */
    override fun getDashboardModel(): IVehicleModel.DashboardModel {
        return when (modelId) {
            ID_beverly_e5,
            ID_mp3_400_e5,
            ID_mp3_500_e5,
            ID_MP3_NAVI_400,
            ID_MP3_NAVI,
            ID_medley_my_2019_125_e5,
            ID_medley_my_2019_150_e5,
            ID_P197,
            ID_beverly_300_e5,
            ID_mp3_310 ->
                IVehicleModel.DashboardModel.PMP3
            else ->
                IVehicleModel.DashboardModel.PMP2
        }
    }

    /**
     * True for seven listed ids; everything else returns false.
     */
    override fun enableFollowMe(): Boolean {
        return when (modelId) {
            ID_beverly_e5,
            ID_MP3_NAVI_400,
            ID_MP3_NAVI,
            ID_medley_my_2019_125_e5,
            ID_medley_my_2019_150_e5,
            ID_beverly_300_e5,
            ID_mp3_310 ->
                true
            else ->
                false
        }
    }

    /**
     * True only for the two navi ids.
     */
    override fun hasTwoLines(): Boolean {
        return modelId == ID_MP3_NAVI || modelId == ID_MP3_NAVI_400
    }

    /**
     * Any nonzero bit counts, e.g. 0 gives false while 4 or a negative value gives true;
     * individual bits are not inspected here.
     */
    override fun getAdvancedFeatureEnabled(): Boolean {
        return featureBitmask != 0
    }
    //region PARCELABLE
    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    /**
     * Field order here must match the argument order in createFromParcel exactly, because Parcel
     * values carry no names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(modelId)
        parcel.writeString(modelFamily)
        parcel.writeString(modelName)
        parcel.writeString(engineSize)
        parcel.writeString(engineSizeUnit)
        // Booleans travel as ints, 1 for true and 0 for false.
        parcel.writeInt(if (hasNavigator) 1 else 0)
        // Nullable Booleans use a presence int followed by an optional value: null writes a single
        // 0, true writes 1 then 1, false writes 1 then 0. This is why a reader cannot read a fixed
        // number of ints per field.
        fallDetection.also {
            if (it == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        hasPrimaryContact.also {
            if (it == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        isPMP3.also {
            if (it == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // dbcFileName follows the three nullable flags, so it must be read back only after their
        // variable-length entries.
        parcel.writeString(dbcFileName)
        parcel.writeInt(if (displayHandleDevices) 1 else 0)
        // Written last, so it is the final readInt in createFromParcel.
        parcel.writeInt(featureBitmask)
    }

    companion object {
        /**
         * Each constant is compared with modelId by exact, case-sensitive string equality in every
         * when branch and not-equal chain above.
         */
        const val ID_beverly_e5 = "beverly_e5"
        const val ID_mp3_400_e5 = "mp3_400_e5"
        const val ID_mp3_500_e5 = "mp3_500_e5"
        const val ID_MP3_NAVI_400 = "mp3_navi_400"
        const val ID_MP3_NAVI = "mp3_navi"
        const val ID_beverly_my_2020_350 = "beverly_my_2020_350"
        const val ID_medley_my_2019_125 = "medley_my_2019_125"
        const val ID_medley_my_2019_125_e5 = "medley_my_2019_125_e5"
        const val ID_medley_my_2019_150 = "medley_my_2019_150"
        const val ID_medley_my_2019_150_e5 = "medley_my_2019_150_e5"
        const val ID_mp3_300_hpe_e5 = "mp3_300_hpe_e5"
        const val ID_beverly_300_e5 = "beverly_300_e5"
        const val ID_P197 = "p197"
        const val ID_mp3_310 = "mp3_310"
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleModel> = object : Parcelable.Creator<VehicleModel> {
            override fun createFromParcel(parcel: Parcel): VehicleModel {
                // Kotlin evaluates arguments left to right, so each presence int is read before
                // its value int. A presence of 0 yields null and consumes no value, which mirrors
                // writeToParcel.
                return VehicleModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            // Returns an array of the requested size filled with nulls, for the framework to
            // populate.
            override fun newArray(size: Int): Array<VehicleModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    //endregion
}
