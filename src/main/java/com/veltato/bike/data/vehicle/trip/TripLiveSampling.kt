package com.veltato.bike.data.vehicle.trip

/** One data row of a trip, read back from its data file. Columns a model lacks stay 0. */
class TripLiveSampling {
    var timestamp: Long = 0
    var distance = 0.0
    var speed = 0.0
    var rpm = 0.0
    var consumption = 0.0
    var avgConsumption = 0.0
    var gas = 0.0
    var acceleration = 0.0
    var batteryVoltage = 0.0
    var ecuWarningLamp = 0.0
    var milLamp = 0.0
    var serviceWarning = 0.0
    var oilAlarm = 0.0
    var fuelLevel = 0.0
    var engineTemp = 0.0
    var externalTemp = 0.0
    var odometer = 0.0
    var traction = 0.0
    var wheelSlip = 0.0
    var soc = 0.0
    var energy = 0.0
    var energyRecovered = 0.0
    var batteryCurrent = 0.0
    var power = 0.0
    var limitation = 0.0
    var mode = 0.0
    var chargeNumber = 0.0
    var brakeLevel = 0.0
    var batteryTemperature = 0.0
}
