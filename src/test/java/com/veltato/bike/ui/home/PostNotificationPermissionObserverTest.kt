package com.veltato.bike.ui.home

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.onesignal.OneSignal
import com.onesignal.core.activities.PermissionsActivity
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.model.User
import com.veltato.bike.data.preferences.PersistentPreferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * OneSignal keeps the first application it is given for as long as its classes live, so this test
 * runs in a Robolectric sandbox of its own (native graphics, which no other test of the run uses)
 * and is its only test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostNotificationPermissionObserverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Starts HomeActivity and answers the notification permission request that OneSignal opens. */
    private fun startAndAnswer(granted: Boolean) {
        val home = launchHome()
        var prompt: Intent? = null
        val end = System.currentTimeMillis() + 5_000
        while (prompt == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idleMain()
            prompt = generateSequence { shadowOf(home).nextStartedActivity }
                .firstOrNull { it.component?.className == PermissionsActivity::class.java.name }
        }
        assertNotNull("the permission was asked for", prompt)
        val promptScreen = Robolectric.buildActivity(PermissionsActivity::class.java, prompt).setup().get()
        val request = shadowOf(promptScreen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            notifications.setNotificationsEnabled(true)
        }
        promptScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // The prompt reports half a second later; OneSignal then tells the observers on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val told = System.currentTimeMillis() + 5_000
        while (granted && OneSignal.User.externalId.isEmpty() && System.currentTimeMillis() < told) {
            Thread.sleep(10)
            idleMain()
        }
    }

    @Test
    fun startAsksRefusingChangesNothingAndGrantingStoresThePushTokenAndCreatesTheContact() {
        // A fresh install from Android 13 on: notifications stay off until the rider allows them.
        // Robolectric starts with them on, as OneSignal read when the app started.
        notifications.setNotificationsEnabled(false)
        OneSignal.Notifications.javaClass.getMethod("onNotificationPermissionChanged", Boolean::class.java)
            .invoke(OneSignal.Notifications, false)
        DataManager.setCurrentUser(User("rider-1"))
        PersistentPreferences.firebaseDeviceToken = "before"

        startAndAnswer(granted = false)

        assertEquals("before", PersistentPreferences.firebaseDeviceToken)
        assertNotEquals("rider-1", OneSignal.User.externalId)

        // Still not granted, so the next start asks again.
        startAndAnswer(granted = true)

        assertEquals(OneSignal.User.pushSubscription.token, PersistentPreferences.firebaseDeviceToken)
        assertEquals("rider-1", OneSignal.User.externalId)
    }
}
