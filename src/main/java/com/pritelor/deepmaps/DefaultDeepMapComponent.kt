/*
 * Builds the deep map feature's repositories, data sources and use cases, each as a lazily created
 * property that the DeepMapComponent interface exposes. A property is constructed on its first
 * read, and reading it creates whatever other properties it depends on, so one venueRepository,
 * deepMapRepository and findMeUseCase instance is shared by every consumer that reads them. The
 * constructor's config is passed to the location sources, navigation and direction factory, and
 * analyticsTrackUseCase is passed to venue loading. init is separate from the properties and
 * starts the map SDK.
 */
package com.pritelor.deepmaps

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.data.DeepMapRepository
import com.pritelor.deepmaps.data.DefaultDeepMapRepository
import com.pritelor.deepmaps.data.MapRegionDataSource
import com.pritelor.deepmaps.data.DefaultMapRegionDataSource
import com.pritelor.deepmaps.data.MapRegionIdFromVenueId
import com.pritelor.deepmaps.data.local.DefaultLocalDeepMapDataSource
import com.pritelor.deepmaps.data.local.LocalDeepMapDataSource
import com.pritelor.deepmaps.data.location.BeaconLocationDataSource
import com.pritelor.deepmaps.data.location.GPSLocationDataSource
import com.pritelor.deepmaps.data.remote.DefaultRemoteDeepMapDataSource
import com.pritelor.deepmaps.data.remote.RemoteDeepMapDataSource
import com.pritelor.deepmaps.data.venue.DefaultVenueRepository
import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.domain.DefaultLoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.DefaultLoadMapUseCase
import com.pritelor.deepmaps.domain.DefaultLoadVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapProjectTransformer
import com.pritelor.deepmaps.domain.location.DefaultFindMeUseCase
import com.pritelor.deepmaps.domain.location.DefaultLocationPermissionHelper
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.navigation.DefaultNavigationUseCase
import com.pritelor.deepmaps.domain.navigation.DefaultVenueSelectorUseCase
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.navigation.DefaultNavigationDirectionFactory
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory
import com.prisaza.dm.android.MapSDK
import com.selbero.azimov.Controller

class DefaultDeepMapComponent(
    private val config: DeepMapConfig,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
) : DeepMapComponent {

    /**
     * Returns the same config instance that was given to the constructor and passed into the
     * location, navigation and direction objects.
     */
    fun getConfig() = config

    /**
     * Reading this property also creates localDeepMapDataSource and remoteDeepMapDataSource below,
     * since it reads them during its own construction.
     */
    override val deepMapRepository: DeepMapRepository by lazy {
        DefaultDeepMapRepository(
            localDeepMapDataSource = localDeepMapDataSource,
            remoteDeepMapDataSource = remoteDeepMapDataSource,
        )
    }

    override val localDeepMapDataSource: LocalDeepMapDataSource by lazy {
        DefaultLocalDeepMapDataSource()
    }

    override val remoteDeepMapDataSource: RemoteDeepMapDataSource by lazy {
        DefaultRemoteDeepMapDataSource()
    }

    override val venueRepository: VenueRepository by lazy {
        DefaultVenueRepository()
    }

    override val mapRegionDataSource: MapRegionDataSource by lazy {
        DefaultMapRegionDataSource()
    }

    /**
     * Each load map use case gets its own MapProjectTransformer, while the region data source and
     * repository are the shared lazy instances.
     */
    override val loadMapUseCase: LoadMapUseCase by lazy {
        DefaultLoadMapUseCase(
            mapRegionDataSource = mapRegionDataSource,
            deepMapRepository = deepMapRepository,
            transformer = MapProjectTransformer()
        )
    }

    override val loadVenueUseCase: LoadVenueUseCase by lazy {
        DefaultLoadVenueUseCase(venueDataSource = venueRepository, analyticsTrackUseCase = analyticsTrackUseCase)
    }

    /**
     * Reuses loadMapUseCase instead of building a second one, so loading a map from a venue and
     * loading a map directly share the same repository and transformer.
     */
    override val loadMapFromVenueUseCase: LoadMapFromVenueUseCase by lazy {
        DefaultLoadMapFromVenueUseCase(
            venueRepository = venueRepository,
            mapRegionIdFromVenueId = MapRegionIdFromVenueId(),
            loadDeepMapUseCase = loadMapUseCase
        )
    }

    /**
     * Beacon and GPS sources are created here and nowhere else, so the navigation use case reaches
     * them only through this instance.
     */
    override val findMeUseCase: FindMeUseCase by lazy {
        DefaultFindMeUseCase(
            beaconDataSource = BeaconLocationDataSource(config),
            gpsDataSource = GPSLocationDataSource(config),
            locationPermissionHelper = DefaultLocationPermissionHelper(),
            config = config
        )
    }

    /**
     * Shares findMeUseCase with any direct user of it rather than building its own location
     * sources.
     */
    override val navigationUseCase: NavigationUseCase by lazy {
        DefaultNavigationUseCase(config, findMeUseCase)
    }

    override val navigationDirectionFactory: NavigationDirectionFactory by lazy {
        DefaultNavigationDirectionFactory(config)
    }

    /**
     * Uses the same venueRepository instance as loadVenueUseCase and loadMapFromVenueUseCase.
     */
    override val venueSelectorUseCase: VenueSelectorUseCase by lazy {
        DefaultVenueSelectorUseCase(venueRepository)
    }

    /**
     * Reads none of the lazy properties, so calling it creates no repositories or use cases.
     */
    override fun init() {
        MapSDK.init(Controller.getInstance())
    }
}
