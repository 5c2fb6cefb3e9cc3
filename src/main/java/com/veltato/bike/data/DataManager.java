package com.veltato.bike.data;

import android.content.Context;

import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltato.bike.connection.DashboardConnector;
import com.veltato.bike.data.model.AppStatus;
import com.veltato.bike.data.model.User;
import com.veltato.bike.data.notification.AppAlertManager;
import com.veltato.bike.data.preferences.PersistentPreferences;
import com.veltato.bike.data.vehicle.BaseVehicleDataManager;
import com.veltato.bike.data.vehicle.VehicleDataManager;
import com.veltato.bike.data.vehicle.VehicleModel;
import com.veltato.bike.database.AppDatabase;
import com.veltato.bike.database.ActivityDao;
import com.veltato.bike.database.entities.Activity;
import com.veltato.bike.database.entities.Vehicle;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the whole app shares: the rider, the associated vehicle and its model, the vehicle data
 * manager and the dashboard connection. Fields and getters carry the same names so that Kotlin
 * callers can use either form.
 */
public class DataManager {

    public static BaseVehicleDataManager vehicleDataManager;
    public static VehicleModel associatedVehicleModel;
    public static Vehicle associatedVehicle;
    public static String associatedVehicleSerial;
    public static User currentUser;

    private static final String DATABASE_NAME = "veltato.db";
    private static final String VEHICLE_MODELS_ASSET = "vehicle_models.json";

    private static List<VehicleModel> vehicleModels;
    private static File filesDir;
    private static DashboardConnector dashboardConnector;
    // Room refuses the main thread, so database work started here runs on this thread.
    private static final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Runs once from the application's onCreate, before any screen: every field is set again here.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        filesDir = appContext.getFilesDir();
        AppDatabase.INSTANCE = Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME).build();
        try (Reader reader = new InputStreamReader(appContext.getAssets().open(VEHICLE_MODELS_ASSET))) {
            vehicleModels = new Gson().fromJson(reader, new TypeToken<List<VehicleModel>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + VEHICLE_MODELS_ASSET, e);
        }
        currentUser = PersistentPreferences.INSTANCE.getCurrentUser();
        // The screens read the vehicle synchronously, so the start waits for this one lookup.
        String serial = PersistentPreferences.INSTANCE.getAssociatedVehicleSerial();
        Vehicle vehicle = null;
        if (serial != null) {
            try {
                vehicle = databaseExecutor.submit(() -> AppDatabase.INSTANCE.vehicle().getBySerial(serial)).get();
            } catch (ExecutionException | InterruptedException e) {
                throw new IllegalStateException("cannot read the associated vehicle", e);
            }
        }
        setAssociatedVehicle(vehicle);
        dashboardConnector = null;
        vehicleDataManager = new VehicleDataManager();
        AppAlertManager.INSTANCE.register(appContext);
    }

    public static BaseVehicleDataManager getVehicleDataManager() {
        return vehicleDataManager;
    }

    public static VehicleModel getAssociatedVehicleModel() {
        return associatedVehicleModel;
    }

    public static Vehicle getAssociatedVehicle() {
        return associatedVehicle;
    }

    public static String getAssociatedVehicleSerial() {
        return associatedVehicleSerial;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /** Null for a null vehicle and for a model id that is not in the shipped list. */
    public static VehicleModel getVehicleModel(Vehicle vehicle) {
        return vehicle == null ? null : getVehicleModelById(vehicle.modelId);
    }

    public static VehicleModel getVehicleModelById(String modelId) {
        for (VehicleModel model : vehicleModels) {
            if (model.getModelId().equals(modelId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The rider's photo of the vehicle, or null while there is none: callers then show the model's
     * picture.
     */
    public static File getVehiclePhotoFile(Vehicle vehicle) {
        if (vehicle == null) {
            return null;
        }
        File file = getVehiclePhotoPath(vehicle);
        return file.exists() ? file : null;
    }

    /** Where the rider's photo of the vehicle is kept, whether or not there is one yet. */
    public static File getVehiclePhotoPath(Vehicle vehicle) {
        return new File(filesDir, "vehicles/" + vehicle.serial + ".jpg");
    }

    public static AppStatus getAppStatus() {
        return associatedVehicle != null ? AppStatus.VEHICLE_ASSOCIATED : AppStatus.NO_VEHICLE;
    }

    /** Null clears the association. The serial is stored so the next start restores it. */
    public static void setAssociatedVehicle(Vehicle vehicle) {
        associatedVehicle = vehicle;
        associatedVehicleSerial = vehicle == null ? null : vehicle.serial;
        associatedVehicleModel = getVehicleModel(vehicle);
        PersistentPreferences.INSTANCE.setAssociatedVehicleSerial(associatedVehicleSerial);
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
        PersistentPreferences.INSTANCE.setCurrentUser(user);
    }

    /** Forgets the rider and the associated vehicle and ends the dashboard connection. */
    public static void logout() {
        disconnectDashboard();
        setCurrentUser(null);
        setAssociatedVehicle(null);
    }

    /** Ends the dashboard connection, if one was started. */
    public static void disconnectDashboard() {
        if (dashboardConnector != null) {
            dashboardConnector.disconnect();
            dashboardConnector = null;
        }
    }

    /** Null while no connection was started. */
    public static DashboardConnector getDashboardConnector() {
        return dashboardConnector;
    }

    /**
     * Connects to the associated vehicle's dashboard; without a vehicle of a known model there is
     * nothing to connect to. A previous connection is ended first.
     */
    public static void connectDashboard(Context context) {
        if (associatedVehicle == null || associatedVehicleModel == null) {
            return;
        }
        if (dashboardConnector != null) {
            dashboardConnector.disconnect();
        }
        dashboardConnector = new DashboardConnector(context);
        dashboardConnector.connect(associatedVehicle, associatedVehicleModel);
    }

    /** Deletes the associated vehicle's activities and the trips' files, off the main thread. */
    public static void deleteAllActivitiesForCurrentVehicle() {
        String serial = associatedVehicleSerial;
        BaseVehicleDataManager manager = vehicleDataManager;
        databaseExecutor.execute(() -> {
            ActivityDao activityDao = AppDatabase.INSTANCE.activity();
            for (Activity activity : activityDao.getAllByVehicle(serial)) {
                // A trip's row goes together with its data and position files.
                if (activity.type == Activity.Type.TRIP) {
                    manager.deleteTripDetail(activity);
                }
            }
            activityDao.deleteAllByVehicle(serial);
        });
    }
}
