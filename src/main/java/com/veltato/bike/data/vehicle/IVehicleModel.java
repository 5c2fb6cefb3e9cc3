package com.veltato.bike.data.vehicle;

import com.veltato.bike.data.notification.AppAlertManager;

import java.util.List;

/** What the app asks of a vehicle model: features, service intervals, alerts and dashboard type. */
public interface IVehicleModel {

    enum BluetoothRoleType { APP_ONLY, SMARTPHONE, HANDSFREE_DRIVER }

    /** PMP2 dashboards send SDK properties, PMP3 ones raw frames. */
    enum DashboardModel { PMP2, PMP3 }

    boolean getHasSearchGasStation();

    /** True when the dashboard sends the odometer, so the mileage and next service are known. */
    boolean getTotalMileageFromOdometer();

    /** 0 when the model has no service file. */
    int getServicesFileRawResourceId();

    /** Alerts shown to the rider for this model. */
    List<AppAlertManager.NotificationType> getNotificationList();

    List<BluetoothRoleType> getBluetoothRoleList();

    boolean supportsHighRate();

    String dealersFilter();

    double getFirstServiceKm();

    double getOtherServiceKm();

    /** True when the units come from the app's setting instead of the dashboard. */
    boolean dataUnitsFromAppSettings();

    boolean canManageDevices();

    boolean enableClockSync();

    boolean hasSeatOpener();

    DashboardModel getDashboardModel();

    boolean enableFollowMe();

    boolean hasTwoLines();

    boolean getAdvancedFeatureEnabled();
}
