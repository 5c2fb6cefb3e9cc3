package com.veltato.bike.ui.home

import com.onesignal.OneSignal
import com.onesignal.notifications.IPermissionObserver
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.model.User
import com.veltato.bike.data.preferences.PersistentPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostNotificationPermissionObserverTest {

    @Test
    fun grantingStoresThePushTokenAndCreatesTheContact() {
        DataManager.setCurrentUser(User("rider-granted"))
        launchHome()
        changePermission(false)
        PersistentPreferences.firebaseDeviceToken = "before"

        changePermission(true)

        assertEquals(OneSignal.User.pushSubscription.token, PersistentPreferences.firebaseDeviceToken)
        assertEquals("rider-granted", OneSignal.User.externalId)
    }

    @Test
    fun refusingChangesNothing() {
        DataManager.setCurrentUser(User("rider-refused"))
        launchHome()
        changePermission(true)
        PersistentPreferences.firebaseDeviceToken = "before"

        changePermission(false)

        assertEquals("before", PersistentPreferences.firebaseDeviceToken)
        assertNotEquals("rider-refused", OneSignal.User.externalId)
    }

    /**
     * Reports a real permission change as OneSignal's prompt does; the SDK tells observers later on
     * the main thread, so a probe added last shows every earlier one was told.
     */
    private fun changePermission(granted: Boolean) {
        if (OneSignal.Notifications.permission == granted) {
            return
        }
        var told = false
        val probe = object : IPermissionObserver {
            override fun onNotificationPermissionChange(permission: Boolean) {
                told = true
            }
        }
        OneSignal.Notifications.addPermissionObserver(probe)
        OneSignal.Notifications.javaClass.getMethod("onNotificationPermissionChanged", Boolean::class.java)
            .invoke(OneSignal.Notifications, granted)
        val end = System.currentTimeMillis() + 5_000
        while (!told && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idleMain()
        }
        OneSignal.Notifications.removePermissionObserver(probe)
        assertTrue("the observers were told", told)
    }
}
