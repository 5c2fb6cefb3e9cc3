package com.veltato.bike.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One event in a vehicle's history: a trip, an alert, a refill or a recharge. Only the fields of
 * its type are filled; distances are in km, consumptions in km/l and Wh/km, energies in Wh.
 */
@Entity
public class Activity implements Serializable {

    public enum Type {
        TRIP("trip"),
        LOW_FUEL("low_fuel"),
        LOW_SOC("low_soc"),
        RECHARGED("recharged"),
        REFILLED("refilled"),
        BATTERY_KO("battery_ko"),
        ENGINE_CHECK("engine_check");

        /** Stored in the database and used in activity ids, so it must never change. */
        public final String code;

        Type(String code) {
            this.code = code;
        }
    }

    @PrimaryKey
    @NonNull
    public String id;
    @NonNull
    public String vehicleSerial;
    @NonNull
    public String userId;
    @NonNull
    public Type type;

    // Epoch milliseconds. A null end marks the trip that is still open.
    public long timestamp;
    public long updateTimestamp;
    public Long endTimestamp;

    // Trip distance in km
    public double updatedValue;
    public double startingValue;
    public double avgTripFuelConsumption;
    public double avgTripEnergyConsumption;
    public double ecoLevelTrip;
    public Integer tractionControlCounter;
    public double tripEnergyCons;
    public double tripRecoveredEnergy;
    public double tripEarnedKm;
    public double soc;
    public Integer fuelLevel;
    public boolean isAlarmOn;

    /**
     * Both timestamps start at the creation time: the records built by the data manager never set
     * them, and durations are measured from timestamp. Room overwrites them when it reads a row.
     */
    public Activity(@NonNull String id, @NonNull String vehicleSerial, @NonNull String userId, @NonNull Type type) {
        this.id = id;
        this.vehicleSerial = vehicleSerial;
        this.userId = userId;
        this.type = type;
        timestamp = System.currentTimeMillis();
        updateTimestamp = timestamp;
    }

    /**
     * Litres used on the trip, from its distance and average consumption (km / (km/l)). Nothing
     * stores it, so it is 0 while the average is unknown.
     */
    public double getConsumedLiters() {
        return avgTripFuelConsumption > 0 ? updatedValue / avgTripFuelConsumption : 0.0;
    }
}
