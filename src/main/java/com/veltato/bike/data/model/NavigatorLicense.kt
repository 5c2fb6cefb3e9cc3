package com.veltato.bike.data.model

/**
 * The navigator licence as the licence server reports it. The flags are not exclusive: an active
 * licence may also expire soon.
 */
data class NavigatorLicense(
    val isActive: Boolean = false,
    val isExpiredSoon: Boolean = false,
    val isExpired: Boolean = false,
    val isNotFound: Boolean = false
)
