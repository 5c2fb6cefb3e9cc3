package com.veltato.bike.data.model

/**
 * The rider signed in on this device. The id owns the vehicles and activities stored for them.
 */
data class User(val id: String, val name: String = "")
