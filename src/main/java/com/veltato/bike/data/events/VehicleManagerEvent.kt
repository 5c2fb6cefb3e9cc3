package com.veltato.bike.data.events

import com.veltato.bike.data.vehicle.BaseVehicleData

class VehicleManagerEvent {
    /**
     * Posted after every low-latency refresh of the live data object. A plain val so that
     * subscribers can smart cast it to the model's data class.
     */
    class OnLowLatencyDataUpdated(val vehicleData: BaseVehicleData)
}
