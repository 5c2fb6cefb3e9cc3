package com.veltato.bike.data.model

/**
 * What the rider has set up so far. statusId is the value the home menu items list as allowed.
 */
enum class AppStatus(val statusId: String) {
    NO_VEHICLE("no_vehicle"),
    VEHICLE_ASSOCIATED("vehicle_associated")
}
