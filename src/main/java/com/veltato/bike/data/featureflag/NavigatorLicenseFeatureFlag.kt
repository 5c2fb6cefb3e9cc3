package com.veltato.bike.data.featureflag

import com.veltato.bike.R
import com.veltato.bike.VeltatoApplication

/** Whether the navigator subscription is offered. */
class NavigatorLicenseFeatureFlag private constructor() {

    /** Starts from the setting shipped in res/values; a test may switch it. */
    var isEnabled: Boolean = VeltatoApplication.instance.resources.getBoolean(R.bool.navigator_license_feature_enabled)

    companion object {
        // Built on first use, which comes after the application has started.
        val instance by lazy { NavigatorLicenseFeatureFlag() }
    }
}
