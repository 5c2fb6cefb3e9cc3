/*
 * Reacts to OneSignal notification-permission changes for HomeActivity. When permission is
 * granted, it saves the current push subscription token in PersistentPreferences and then asks the
 * activity to create a contact. A revoked permission is only logged.
 */
package com.veltato.bike.ui.home

import com.onesignal.OneSignal
import com.onesignal.notifications.IPermissionObserver
import com.veltato.bike.data.preferences.PersistentPreferences
import timber.log.Timber

class PostNotificationPermissionObserver(
    private val activity: HomeActivity
) : IPermissionObserver {
    override fun onNotificationPermissionChange(permission: Boolean) {
        Timber.d("[OneSignal] token: ${OneSignal.User.pushSubscription.token}")
        if (permission) {
            PersistentPreferences.firebaseDeviceToken = OneSignal.User.pushSubscription.token
            activity.createContact()
        }
    }
}
