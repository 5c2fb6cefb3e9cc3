/*
 * Posts two alert events on the default event bus for an associated vehicle whose model lists only
 * one of them. It then reads the notification titles from Robolectric's NotificationManager
 * shadow, and only the listed alert may appear. DataManager is shared state, so tearDown logs out.
 */
package com.veltato.bike.data.notification

import android.app.Notification
import android.app.NotificationManager
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.events.AppNotificationEvent
import com.veltato.bike.data.notification.AppAlertManager.NotificationType
import com.veltato.bike.database.entities.Vehicle
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppAlertManagerTest {

    /**
     * This is a getter, not a stored value, so each read lists the notifications posted so far.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .allNotifications

    @After
    fun tearDown() = DataManager.logout()

    private fun post(type: NotificationType) = EventBus.getDefault().post(AppNotificationEvent.Event(type))

    @Test
    fun onlyTheModelsAlertsAreShown() {
        // A Medley lists low fuel but not low charge.
        DataManager.setAssociatedVehicle(Vehicle("SN-1", "rider-1").apply { modelId = "medley_my_2019_125" })

        post(NotificationType.LOW_SOC)
        post(NotificationType.LOW_FUEL)

        // The titles are read right after posting, without idling the looper, so the test relies
        // on the alert being shown during post itself.
        assertEquals(listOf("Low fuel"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }
}
