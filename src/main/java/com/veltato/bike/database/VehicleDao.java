package com.veltato.bike.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.veltato.bike.database.entities.Vehicle;

/** The methods that return no LiveData must run off the main thread. */
@Dao
public interface VehicleDao {

    /** Saving an edited vehicle inserts it again, so the row with its serial is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Vehicle vehicle);

    @Update
    void update(Vehicle vehicle);

    @Delete
    void delete(Vehicle vehicle);

    @Query("SELECT * FROM Vehicle WHERE serial = :serial")
    Vehicle getBySerial(String serial);

    /** Saving inserts the row again, so the newest row is the vehicle the rider saved last. */
    @Query("SELECT * FROM Vehicle WHERE userId = :userId ORDER BY rowid DESC LIMIT 1")
    Vehicle getLastSaved(String userId);

    @Query("SELECT * FROM Vehicle WHERE serial = :serial AND userId = :userId")
    LiveData<Vehicle> getVehicleLiveData(String serial, String userId);
}
