package com.veltato.bike.data.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A row of the home menu, read from assets/home_menu.json. [sectionName] holds the section's id,
 * so the row's [appSection] follows from it.
 */
data class HomeMenuItem(

    @SerializedName("id")
    val id: Int,

    @SerializedName("section_name")
    val sectionName: String,

    @SerializedName("localized_string_key")
    val localizedStringKey: String,

    @SerializedName("icon_name")
    val iconName: String,

    @SerializedName("show_right_arrow")
    val showRightArrow: Boolean,

    @SerializedName("show_badge")
    val showBadge: Boolean,

    /** The AppStatus ids that may see this row. */
    @SerializedName("app_statuses")
    val appStatuses: List<String>

) : Parcelable {

    enum class AppSection(val sectionId: String) {
        VEHICLE("vehicle"),
        STATISTICS("statistics"),
        LIVE_TRACKING("live_tracking"),
        DEVICE_MANAGEMENT("device_management"),
        NAVIGATOR_SUBSCRIPTION("navigator_subscription"),
        LOGOUT("logout")
    }

    /** Null for a section this app does not know. */
    val appSection: AppSection?
        get() = AppSection.values().firstOrNull { it.sectionId == sectionName }

    fun hasPermission(statusId: String): Boolean = statusId in appStatuses

    //region PARCELABLE
    override fun describeContents(): Int = 0

    /** createFromParcel reads the fields back in this order. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(sectionName)
        parcel.writeString(localizedStringKey)
        parcel.writeString(iconName)
        parcel.writeInt(if (showRightArrow) 1 else 0)
        parcel.writeInt(if (showBadge) 1 else 0)
        parcel.writeStringList(appStatuses)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeMenuItem> = object : Parcelable.Creator<HomeMenuItem> {
            override fun createFromParcel(parcel: Parcel): HomeMenuItem {
                return HomeMenuItem(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<HomeMenuItem?> = arrayOfNulls(size)
        }
    }
    //endregion
}
