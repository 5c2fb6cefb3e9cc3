package com.veltato.bike

import android.app.Application
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.veltato.bike.data.DataManager
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class VeltatoApplication : Hilt_VeltatoApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(Timber.DebugTree())

        // The channel exists before DataManager registers AppAlertManager, which posts on it.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(getString(R.string.notification_channel_alerts))
                .build()
        )

        DataManager.init(this)
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id))
        // The manifest is not merged with Firebase's, so its init provider never runs.
        FirebaseApp.initializeApp(this)
        // Connects only when a vehicle is associated.
        DataManager.connectDashboard(this)
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "veltato_alerts"

        lateinit var instance: VeltatoApplication
    }
}
