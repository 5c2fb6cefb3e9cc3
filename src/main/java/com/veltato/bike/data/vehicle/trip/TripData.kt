package com.veltato.bike.data.vehicle.trip

import com.veltato.bike.data.vehicle.VehicleModel

/**
 * A recorded trip: its samples and one position per sample. Either list is null when the trip's
 * file is missing.
 */
class TripData(
    val vehicleModel: VehicleModel,
    val dataSamplingList: List<TripLiveSampling>?,
    val interpolatedPositionSamplingList: List<TripCoordinate>?
)
