/*
 * Declares the deep map dependencies an app component exposes: local and remote data sources, the
 * repositories over them, the map and venue loading use cases, and the navigation, location and
 * venue selection pieces.
 */
package com.pritelor.deepmaps

import com.pritelor.core.AppComponent
import com.pritelor.deepmaps.data.DeepMapRepository
import com.pritelor.deepmaps.data.MapRegionDataSource
import com.pritelor.deepmaps.data.local.LocalDeepMapDataSource
import com.pritelor.deepmaps.data.remote.RemoteDeepMapDataSource
import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory

/**
 * Every dependency is non-null, so callers use what the component provides directly.
 */
interface DeepMapComponent : AppComponent {
    val localDeepMapDataSource: LocalDeepMapDataSource
    val remoteDeepMapDataSource: RemoteDeepMapDataSource

    /**
     * Repositories and the region data source sit between the two data sources above and the use
     * cases below.
     */
    val venueRepository: VenueRepository
    val deepMapRepository: DeepMapRepository
    val mapRegionDataSource: MapRegionDataSource

    val loadMapUseCase: LoadMapUseCase
    val loadVenueUseCase: LoadVenueUseCase
    val loadMapFromVenueUseCase: LoadMapFromVenueUseCase

    val navigationUseCase: NavigationUseCase
    val findMeUseCase: FindMeUseCase
    val venueSelectorUseCase: VenueSelectorUseCase
    /**
     * The only member drawn from the view package; every other member comes from the data or
     * domain packages.
     */
    val navigationDirectionFactory: NavigationDirectionFactory
}
