package com.veltato.bike.data.navigator

import com.veltato.bike.data.model.NavigatorLicense
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Asks the navigator licence server for the rider's licence. */
interface NavigatorLicenseRepository {
    suspend fun getLicense(): NavigatorLicense
}

@Module
@InstallIn(SingletonComponent::class)
abstract class NavigatorLicenseModule {
    // The licence server is not part of this app: a stand-in in stubs/ answers for it.
    @Binds
    abstract fun bindNavigatorLicenseRepository(server: NavigatorLicenseServerStandIn): NavigatorLicenseRepository
}
