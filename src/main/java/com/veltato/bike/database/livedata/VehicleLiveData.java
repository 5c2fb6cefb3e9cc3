package com.veltato.bike.database.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.veltato.bike.database.VehicleDao;
import com.veltato.bike.database.entities.Vehicle;

/** The rider's vehicle for the statistics header; Room sends each stored change. */
public class VehicleLiveData extends ViewModel {

    public LiveData<Vehicle> getVehicle(VehicleDao vehicleDao, String serial, String userId) {
        return vehicleDao.getVehicleLiveData(serial, userId);
    }
}
