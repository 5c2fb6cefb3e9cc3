package com.veltato.bike.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.veltato.bike.database.entities.Activity;

import java.util.List;

/** Lists are newest first. The methods that return no LiveData must run off the main thread. */
@Dao
public interface ActivityDao {

    @Query("SELECT * FROM Activity WHERE vehicleSerial = :serial ORDER BY timestamp DESC")
    List<Activity> getAllByVehicle(String serial);

    /** Finished activities only: the trip still being recorded has no end timestamp yet. */
    @Query("SELECT * FROM Activity WHERE vehicleSerial = :serial AND endTimestamp IS NOT NULL ORDER BY timestamp DESC")
    List<Activity> getAllByVehicleNotLive(String serial);

    @Query("SELECT * FROM Activity WHERE vehicleSerial = :serial ORDER BY timestamp DESC")
    LiveData<List<Activity>> getAllByVehicleLiveData(String serial);

    @Query("SELECT * FROM Activity WHERE vehicleSerial = :serial AND type = :type ORDER BY timestamp DESC")
    LiveData<List<Activity>> getAllByTypeLiveData(String serial, Activity.Type type);

    default LiveData<List<Activity>> getAllTripsLiveData(String serial) {
        return getAllByTypeLiveData(serial, Activity.Type.TRIP);
    }

    @Insert
    void insert(Activity activity);

    /** A trip is written again on every sample, so the row with its id is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(Activity activity);

    @Update
    void update(Activity activity);

    @Delete
    void delete(Activity activity);

    @Query("DELETE FROM Activity WHERE vehicleSerial = :serial")
    void deleteAllByVehicle(String serial);
}
