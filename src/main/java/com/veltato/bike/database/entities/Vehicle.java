package com.veltato.bike.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A rider's vehicle. Figures are stored in metric units; the imperial flags only record which
 * units the dashboard shows.
 */
@Entity
public class Vehicle implements Serializable {

    @PrimaryKey
    @NonNull
    public String serial;
    @NonNull
    public String userId;

    public String name;
    public String modelId;
    public String model;
    public String engine;
    public String modelYear;
    public String vin;
    // Set once the vehicle is paired with the dashboard; its model and mileage then come from it.
    public boolean isBTPaired;
    public boolean isImperialDistance;
    public boolean isImperialTemperature;
    public boolean hasNavigator;

    // km
    public Double totalMileage;
    public Integer fuelLevel;
    public Double soc;
    public Double batteryLevel;
    public Double totalEvaluation;
    public Integer chargesNumber;
    // Epoch seconds
    public Double lastDateForCharge;
    public Double batteryCapacity;
    // Epoch milliseconds
    public Long lastServiceDate;

    public Vehicle(@NonNull String serial, @NonNull String userId) {
        this.serial = serial;
        this.userId = userId;
    }
}
