package com.veltato.bike.data.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.model.User

/**
 * Values kept between launches. The preferences are looked up on each access, so they always
 * belong to the running application.
 */
object PersistentPreferences {
    private const val FILE_NAME = "veltato_preferences"
    private const val KEY_FIREBASE_DEVICE_TOKEN = "firebase_device_token"
    private const val KEY_CURRENT_USER = "current_user"
    private const val KEY_ASSOCIATED_VEHICLE_SERIAL = "associated_vehicle_serial"

    private val preferences: SharedPreferences
        get() = VeltatoApplication.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    var firebaseDeviceToken: String?
        get() = preferences.getString(KEY_FIREBASE_DEVICE_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_FIREBASE_DEVICE_TOKEN, value).apply()

    /** Stored as JSON; null when nobody is signed in. */
    var currentUser: User?
        get() = preferences.getString(KEY_CURRENT_USER, null)?.let { Gson().fromJson(it, User::class.java) }
        set(value) = preferences.edit().putString(KEY_CURRENT_USER, value?.let { Gson().toJson(it) }).apply()

    /** Only the serial is kept: the vehicle itself is read back from the database. */
    var associatedVehicleSerial: String?
        get() = preferences.getString(KEY_ASSOCIATED_VEHICLE_SERIAL, null)
        set(value) = preferences.edit().putString(KEY_ASSOCIATED_VEHICLE_SERIAL, value).apply()
}
