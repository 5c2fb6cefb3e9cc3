package com.veltato.bike.data.vehicle

/** Energy consumption shown to the rider; figures are kept in Wh/km. */
enum class EnergyConsumptionUnit(val symbol: String, private val perWhKm: Double) {
    METRIC("Wh/km", 1.0),
    IMPERIAL("Wh/mi", 1.609344);

    fun fromMetric(whKm: Double) = whKm * perWhKm
}

/** Altitude shown to the rider; positions keep metres. */
enum class AltitudeUnit(val symbol: String, private val perMetre: Double) {
    METRIC("m", 1.0),
    IMPERIAL("ft", 1 / 0.3048);

    fun fromMetric(metres: Double) = metres * perMetre
}

// Units with no imperial form.
enum class EnergyUnit(val symbol: String) { METRIC("Wh") }

enum class PercentageUnit(val symbol: String) { METRIC("%") }

enum class RPMUnit(val symbol: String) { METRIC("RPM") }

enum class AccelerationUnit(val symbol: String) { METRIC("g") }

enum class CurrentUnit(val symbol: String) { METRIC("A") }
