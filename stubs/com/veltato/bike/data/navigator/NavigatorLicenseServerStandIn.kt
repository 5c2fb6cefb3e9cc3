// Stands in for the navigator licence server, which this app cannot reach: it always answers
// that the rider has no licence.
package com.veltato.bike.data.navigator

import com.veltato.bike.data.model.NavigatorLicense
import javax.inject.Inject

class NavigatorLicenseServerStandIn @Inject constructor() : NavigatorLicenseRepository {
    override suspend fun getLicense() = NavigatorLicense(isNotFound = true)
}
