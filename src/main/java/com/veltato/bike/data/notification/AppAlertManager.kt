package com.veltato.bike.data.notification

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.veltato.bike.R
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.events.AppNotificationEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Turns the alerts raised while data is received into notifications on the app's channel. Only the
 * types in the associated model's notification list are shown.
 */
object AppAlertManager {

    enum class NotificationType(@StringRes val title: Int, @StringRes val text: Int) {
        CHARGE_LATER(R.string.c1_alert_charge_later_title, R.string.c1_alert_charge_later_text),
        CHARGE_NOW(R.string.c1_alert_charge_now_title, R.string.c1_alert_charge_now_text),
        LOW_SOC(R.string.c1_alert_low_soc_title, R.string.c1_alert_low_soc_text),
        SERVICE_CHECK(R.string.c1_alert_service_check_title, R.string.c1_alert_service_check_text),
        ENGINE_ISSUE(R.string.c1_alert_engine_issue_title, R.string.c1_alert_engine_issue_text),
        LOW_EXTERNAL_TEMP(R.string.c1_alert_low_external_temp_title, R.string.c1_alert_low_external_temp_text),
        BATTERY_ISSUE(R.string.c1_alert_battery_issue_title, R.string.c1_alert_battery_issue_text),
        LOW_FUEL(R.string.c1_alert_low_fuel_title, R.string.c1_alert_low_fuel_text)
    }

    private lateinit var context: Context

    /** Called on each application start; the subscription itself is made once. */
    fun register(context: Context) {
        this.context = context.applicationContext
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    // Posted from the data manager's IO work; notifying is allowed from any thread. Without the
    // notification permission the system drops it.
    @SuppressLint("MissingPermission")
    @Subscribe
    fun onNotificationEvent(event: AppNotificationEvent.Event) {
        if (DataManager.getAssociatedVehicleModel()?.getNotificationList()?.contains(event.type) != true) {
            return
        }
        val notification = NotificationCompat.Builder(context, VeltatoApplication.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(context.getString(event.type.title))
            .setContentText(context.getString(event.type.text))
            .setAutoCancel(true)
            .build()
        // One id per type, so a repeated alert replaces its earlier notification.
        NotificationManagerCompat.from(context).notify(event.type.ordinal, notification)
    }
}
