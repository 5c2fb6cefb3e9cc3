package com.veltato.bike.data.vehicle.trip

/** A position of the trip; altitude in metres. */
data class TripCoordinate(val latitude: Double, val longitude: Double, val altitude: Double)
