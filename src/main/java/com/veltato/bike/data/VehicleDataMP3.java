/*
 * Turns the dashboard's decoded properties into the live values the screens read. updateData
 * copies each named property's samples into raw fields and then calls calculateValues, which
 * derives acceleration, trip distance, average speed, consumption, the trip score and slip.
 * onLowLatencyDataRefresh smooths the raw values with exponential filters, and the getters return
 * the smoothed results. calculateValues reads rpmFiltered and the filtered speed, so it sees the
 * values from the previous refresh rather than from the packet it is handling.
 */
package com.veltato.bike.data;

import androidx.annotation.NonNull;

import com.dralelix.sdk.core.DQData;
import com.dralelix.sdk.core.DQProperty;
import com.veltato.bike.data.vehicle.BaseVehicleData;

import java.util.List;
import java.util.Map;

/**
 * MP3 300 hpe Euro5 on a PMP2 dashboard: decodes the DraleLix SDK properties the way
 * VehicleDataBeverly does. There is no fuel table for this engine, so fuel use is the dashboard's
 * FUEL_CONSUMPTION property (l/h), as on the Medley.
 */
public final class VehicleDataMP3 extends BaseVehicleData {

    /**
     * Weights for the exponential filters: each refresh moves a filtered value this fraction of
     * the way toward the raw one, so with K_SPEED a filtered 20 km/h and a raw 30 km/h give 23.5.
     */
    private static final double K_SPEED = 0.35;
    private static final double K_RPM = 0.30;
    private static final double K_GAS = 0.3;
    private static final double K_FUEL = 0.06;
    private static final double K_ACC = 0.05;
    private static final double K_SLIP = 0.1;

    private double rpm;
    private double rpmFiltered;
    private double gas;
    private double gasFiltered;
    private double consumptionLh;
    private double consumptionKml;
    private double consumptionKmlFiltered;
    private double consumedLiters;
    private double avgConsumptionKml;
    private double acceleration;
    private double accelerationFiltered;
    private double mSpeedometerPrev;
    private double frontSpeed;
    private double wheelRatio;
    private double slip;
    private double slipFiltered;
    private double batteryLevelRaw;
    private double coolantTemperatureCelsius;
    private double tripEvaluation;
    private int tractionControlLevel;
    private int tractionControlCounter;
    private int warningLamp;
    private int engineAlarm;
    private int urgentService;

    @Override
    public boolean getHasUI() { return false; }

    @Override
    public int getNavigatorInfoPopupBackgroundCode() { return 13; }

    /** A property may carry several samples; the last one wins, the traction counter sees each. */
    @Override
    public void updateData(@NonNull Map<DQProperty, List<DQData>> properties) {
        super.updateData(properties);
        for (Map.Entry<DQProperty, List<DQData>> entry : properties.entrySet()) {
            String name = entry.getKey().getName();
            // A property without a name cannot match any case below, so it is skipped.
            if (name == null) continue;
            for (DQData data : entry.getValue()) {
                // Every property is read as a double; the flags and the traction level are then
                // truncated to int.
                double value = data.getDoubleValue();
                switch (name) {
                    // Speeds above 500 km/h are taken as invalid and read as 0 on both wheels,
                    // while exactly 500 is kept.
                    case "front_speed": frontSpeed = value > 500 ? 0.0 : value; break;
                    case "WHEEL_SPEED_REAR": speedometer = value <= 500 ? value : 0.0; break;
                    case "WHEEL_RATIO": wheelRatio = value; break;
                    case "ANG_FAR": gas = value; break;
                    case "RPM": rpm = value; break;
                    case "FUEL_CONSUMPTION": consumptionLh = value; break;
                    case "ASRINFO":
                        // Counts each step from level 1 to 2, as on the Beverly.
                        if (tractionControlLevel == 1 && (int) value == 2) tractionControlCounter++;
                        // The level is stored only after the check, so the counter compares each
                        // sample with the one before it.
                        tractionControlLevel = (int) value;
                        break;
                    case "TH2OC": coolantTemperatureCelsius = value; break;
                    case "VBATC": batteryLevelRaw = value; break;
                    case "ECU_URGENT_SERVICE_FLAG": urgentService = (int) value; break;
                    case "MIL_LAMP": engineAlarm = (int) value; break;
                    case "ECU_WARNING_LAMP": warningLamp = (int) value; break;
                    default: break;
                }
            }
        }
        calculateValues();
    }

    /**
     * Derived values are all recomputed from scratch except the acceleration, which keeps its
     * value when no time has passed, and the consumed litres, which accumulate over the trip.
     */
    private void calculateValues() {
        setSpeedometerKmH(speedometer);
        // km/h per second to g; a zero time step keeps the previous value.
        if (mUpdateDeltaTimeSec > 0) {
            // Going from 36 to 46 km/h in 0.5 s gives 20 km/h per second, which is 5.56 m/s² or
            // about 0.57 g.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81;
        }
        // The clamp to ±1.1 g also applies to a value kept from the previous step.
        acceleration = Math.max(-1.1, Math.min(1.1, acceleration));
        mSpeedometerPrev = speedometer;

        // Distance integrates the filtered speed in km: 36 km/h for 0.5 s adds 0.005 km.
        setTripDistanceKm(getTripDistanceKm() + getSpeedometerKmHFiltered() * mUpdateDeltaTimeSec / 3600.0);
        // Below one second of trip time the average speed reads 0.
        setAvgSpeedKmH(mTripTimeSec >= 1 ? getTripDistanceKm() / (mTripTimeSec / 3600.0) : 0.0);

        // At 100 rpm or less the engine counts as off.
        if (rpmFiltered <= 100) consumptionLh = 0.0;
        // The flow is floored at 0.1 l/h and the result capped at 60 km/l, so an engine that is
        // off never causes a division by zero: 40 km/h at 2 l/h gives 20 km/l, while 40 km/h with
        // the engine off gives 60.
        consumptionKml = Math.min(60.0, getSpeedometerKmHFiltered() / Math.max(0.1, consumptionLh));
        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600.0;
        // Below 0.0003 litres the average reads 0, so a tiny consumption cannot inflate it.
        avgConsumptionKml = consumedLiters >= 0.0003 ? getTripDistanceKm() / consumedLiters : 0.0;
        // Average consumption mapped to a score between 0 and 7, the Beverly scale.
        tripEvaluation = Math.max(0.0, Math.min(120.0, 1.6 * avgConsumptionKml + 0.042 * avgConsumptionKml * avgConsumptionKml)) / 120 * 7;

        // Percent by which the scaled rear speed exceeds the front speed.
        slip = speedometer > 4 && wheelRatio > 0
                ? Math.max(0.0, (speedometer * wheelRatio - frontSpeed) / (speedometer * wheelRatio) * 100) : 0.0;
    }

    @Override
    protected void onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh();
        gasFiltered = gasFiltered * (1 - K_GAS) + gas * K_GAS;
        // The filter only approaches full throttle and never reaches it, so anything above 99.5 is
        // snapped to 100.
        if (gasFiltered > 99.5) gasFiltered = 100.0;
        setSpeedometerKmHFiltered(getSpeedometerKmHFiltered() * (1 - K_SPEED) + getSpeedometerKmH() * K_SPEED);
        rpmFiltered = rpmFiltered * (1 - K_RPM) + rpm * K_RPM;
        consumptionKmlFiltered = consumptionKmlFiltered * (1 - K_FUEL) + consumptionKml * K_FUEL;
        accelerationFiltered = accelerationFiltered * (1 - K_ACC) + acceleration * K_ACC;
        slipFiltered = slipFiltered * (1 - K_SLIP) + slip * K_SLIP;
    }

    /** Battery voltage, 0 during the debounce time. */
    public double getBatteryLevel() { return isInDebounceTime() ? 0.0 : batteryLevelRaw; }

    public double getRpmFiltered() { return rpmFiltered; }

    public double getGasFiltered() { return gasFiltered; }

    public double getConsumptionKmlFiltered() { return consumptionKmlFiltered; }

    public double getAvgConsumptionKml() { return avgConsumptionKml; }

    public double getAccelerationFiltered() { return accelerationFiltered; }

    public double getSlipFiltered() { return slipFiltered; }

    public double getCoolantTemperatureCelsius() { return coolantTemperatureCelsius; }

    public double getTripEvaluation() { return tripEvaluation; }

    public int getTractionControlLevel() { return tractionControlLevel; }

    public int getTractionControlCounter() { return tractionControlCounter; }

    public int getWarningLamp() { return warningLamp; }

    public int getEngineAlarm() { return engineAlarm; }

    public int getUrgentService() { return urgentService; }
}
