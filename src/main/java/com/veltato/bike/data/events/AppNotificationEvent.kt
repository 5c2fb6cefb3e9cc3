package com.veltato.bike.data.events

import com.veltato.bike.data.notification.AppAlertManager

class AppNotificationEvent {
    /**
     * An alert raised while data is received. AppAlertManager decides whether the rider sees it.
     */
    class Event(val type: AppAlertManager.NotificationType)
}
