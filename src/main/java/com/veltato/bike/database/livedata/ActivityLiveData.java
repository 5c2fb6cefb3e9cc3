package com.veltato.bike.database.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.veltato.bike.database.ActivityDao;
import com.veltato.bike.database.entities.Activity;

import java.util.List;

/** A vehicle's activities for the statistics screens, newest first; Room keeps them current. */
public class ActivityLiveData extends ViewModel {

    public LiveData<List<Activity>> getAllTripActivities(ActivityDao activityDao, String serial) {
        return activityDao.getAllTripsLiveData(serial);
    }

    public LiveData<List<Activity>> getAllActivities(ActivityDao activityDao, String serial) {
        return activityDao.getAllByVehicleLiveData(serial);
    }
}
