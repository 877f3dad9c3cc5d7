/*
 * Drives a map screen by turning each intent stream from the attached view into partial state
 * changes, calling a use case first where data must be loaded. All partial changes are merged and
 * folded with scan, starting from the given initial state, so that each partial's reduce builds
 * the next full state. Repeated equal states are dropped, the chain is subscribed on the io
 * scheduler and each state is rendered on the Android main thread. Analytics events are sent as
 * side effects before an intent is processed. The one state subscription lives in a
 * CompositeDisposable that detachView clears, so bindIntents only does work while a view is
 * attached.
 */
package com.pritelor.deepmaps.view

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.analytics.ChangeFloorTrackEvent
import com.pritelor.deepmaps.analytics.TapCenterButtonTrackEvent
import com.pritelor.deepmaps.analytics.TapFindMeTrackEvent
import com.pritelor.deepmaps.analytics.TapRouteTrackEvent
import com.pritelor.deepmaps.domain.DeepMapResultDTO
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueResultDTO
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.MapVenueViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel
import com.pritelor.deepmaps.view.state.MapViewState
import com.pritelor.deepmaps.view.state.PartialMapViewState

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Every intent builder and tracking hook is protected and open, so a subclass can replace one
 * stream or one analytics call without rebuilding the reducer chain in bindIntents.
 */
open class DefaultMapViewPresenter(
    private val loadMapUseCase: LoadMapUseCase,
    private val loadVenueUseCase: LoadVenueUseCase,
    private val findMeUseCase: FindMeUseCase,
    private val navigationUseCase: NavigationUseCase,
    internal val config: DeepMapConfig,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) :
    MapViewPresenter() {

    /**
     * Holds the single state subscription made in bindIntents; open so a subclass can supply its
     * own container.
     */
    protected open val compositeDisposable = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        // clear disposes the state subscription but leaves the container usable, so a later
        // bindIntents after reattaching can add a new one.
        compositeDisposable.clear()
    }

    override fun bindIntents(initialState: MapViewState) {
        // With no view attached nothing is subscribed and no state is ever rendered.
        view?.let {
            //Read intents
            val loadMapIntent = loadMapIntent(it)
            val centerIntent = centerIntent(it)
            val selectLevelIntent = selectLevelIntent(it)
            val selectFeatureIntent = selectFeatureIntent(it)
            val highlightVenueIntent = venueHighlightingIntent(it)
            val receiveLocationIntent = receiveLocationIntent(it)
            val navigateIntent = navigateIntent(it)
            //Attach intents to flows
            val intent = Observable.merge(
                loadMapIntent,
                Observable.merge(centerIntent, selectLevelIntent, selectFeatureIntent, highlightVenueIntent),
                Observable.merge(receiveLocationIntent, navigateIntent)
            )

            // Observable.merge takes at most four sources, hence the nested merges; the seven
            // streams interleave in arrival order. scan emits initialState first and then one
            // reduced state per partial change. distinctUntilChanged compares each state with the
            // one before it by equals, so a partial change that alters nothing does not re-render.
            val mapExperienceViewStateObservable = intent
                .scan(initialState) { previousState, partialChange ->
                    partialChange.reduce(
                        previousState
                    )
                }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // An error anywhere in the merged chain ends it. The view then gets a state holding
            // only that error, and no further intents are handled until bindIntents runs again.
            compositeDisposable.add(mapExperienceViewStateObservable
                .subscribe({ state -> view?.render(state) },
                    { e -> view?.render(MapViewState(error = e)) }))
        }
    }

    /**
     * For each region the view asks for, Loading is emitted before the load starts. Then the map
     * is loaded, and on success the region's favourites are loaded too. flatMap lets overlapping
     * loads run at once, so their results may arrive in any order.
     */
    protected open fun loadMapIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.loadingIntent
            .flatMap { mapRegionViewModel ->
                loadMapUseCase.loadMap(MapRegionDTO(mapRegionViewModel.id))
                    .flatMap { mapRegionResult ->
                        when (mapRegionResult) {
                            is DeepMapResultDTO.Success -> {
                                // A loaded map is only reported together with its favourites; both
                                // results go into one Data change.
                                loadVenueFavorites(mapRegionViewModel, mapRegionResult)
                            }
                            is DeepMapResultDTO.Error -> Single.just<PartialMapViewState>(
                                PartialMapViewState.Error(mapRegionResult.reason)
                            )
                        }
                    }.toObservable()
                    .startWith(PartialMapViewState.Loading())
            }
    }

    /**
     * Each center request is tracked, then passed through as a Data change that sets only
     * centerModel.
     */
    protected open fun centerIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.centerIntent
            .doOnNext { trackCenter() }
            .map { PartialMapViewState.Data(MapDataViewModel(centerModel = it)) }
    }

    /**
     * Tracks the floor change and sets only the level, leaving the other map data to the reducer.
     */
    protected open fun selectLevelIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.selectLevelIntent
            .doOnNext { trackLevelChange(it) }
            .map { PartialMapViewState.Data(MapDataViewModel(level = it.level)) }
    }

    protected open fun selectFeatureIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.selectFeatureIntent
            .flatMap { featureViewModel ->
                loadVenueUseCase.loadVenue(VenueDTO(featureViewModel.originalSerial)).map {
                    val newVenueViewModel = when (it) {
                        is VenueResultDTO.Success -> {
                            MapVenueViewModel(featureViewModel.featureId, it.venue)
                        }
                        is VenueResultDTO.Error -> {
                            MapVenueViewModel(featureViewModel.featureId)
                        }
                    }
                    PartialMapViewState.Data(MapDataViewModel(venueModel = newVenueViewModel))
                }.toObservable()
            }
    }

    protected open fun venueHighlightingIntent(mapView: MapView): Observable<PartialMapViewState> {
        // Each highlight request loads the region's favourites and marks them with the true flag.
        // A failed load becomes an Error change instead of an empty highlight.
        return mapView.highlightFeatureIntent
            .flatMap { regionViewModel ->
                loadVenueUseCase.loadFavoritedVenuesForMapRegion(MapRegionDTO(regionViewModel.id))
                    .map { venuesResult ->
                        when (venuesResult) {
                            is VenueListResultDTO.Success -> PartialMapViewState.Data(
                                MapDataViewModel(
                                    venueHighlightViewModel = VenueHighlightViewModel(
                                        venuesResult.venueList, true
                                    )
                                )
                            )
                            is VenueListResultDTO.Error -> PartialMapViewState.Error(venuesResult.reason)
                        }
                    }.toObservable()
            }
    }

    protected open fun receiveLocationIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.findMeIntent
            .doOnNext {
                // Only user-triggered requests are tracked; automatic location requests are not.
                if (it.userTriggered) {
                    trackFindMe(it)
                }
            }
            .switchMap { findMeViewModel ->
                if (findMeViewModel.userTriggered) {
                    findMeUseCase.getSingleLocation().toFlowable()
                } else {
                    findMeUseCase.getLocation()
                }.map { findMeResult ->
                    when (findMeResult) {
                        is LocationResultDTO.Success -> PartialMapViewState.Data(
                            MapDataViewModel(
                                location = MapLocationViewModel(
                                    findMeResult.location.location,
                                    findMeResult.location.level,
                                    pan = findMeViewModel.userTriggered
                                )
                            )
                        )
                        is LocationResultDTO.Error -> PartialMapViewState.Data(
                            MapDataViewModel(
                                location = MapLocationViewModel(error = findMeResult.reason)
                            )
                        )
                    }
                }.toObservable()
            }
    }

    protected open fun navigateIntent(mapView: MapView): Observable<PartialMapViewState> {
        return mapView.navigationIntent
            .doOnNext {
                // Only a user-initiated request in the PLANNING state is tracked, yet every
                // navigation intent is still processed below.
                if (it.userInitiated && it.state == NavigationState.PLANNING) {
                    trackNavigate(it)
                }
            }
            .flatMap { navigation ->
                navigationUseCase.processNavigationViewModel(navigation).toObservable()
                    .map { PartialMapViewState.Data(MapDataViewModel(navigation = it)) }
            }
    }

    protected open fun trackNavigate(navigationViewModel: NavigationViewModel) {
        // The event is tracked with a lambda that calls anonymize on it.
        analyticsTrackUseCase.track(TapRouteTrackEvent(navigationViewModel)) { it.anonymize() }
    }

    protected open fun trackCenter() {
        analyticsTrackUseCase.track(TapCenterButtonTrackEvent())
    }

    protected open fun trackLevelChange(mapLevelViewModel: MapLevelViewModel) {
        analyticsTrackUseCase.track(ChangeFloorTrackEvent(mapLevelViewModel.level))
    }

    protected open fun trackFindMe(findMeViewModel: FindMeViewModel) {
        analyticsTrackUseCase.track(TapFindMeTrackEvent(findMeViewModel)) { it.anonymize() }
    }

    /**
     * Builds the state for a loaded map. It sets the map, centers on the region's centerIds with
     * the true flag, highlights the favourites and picks config.defaultLevel() as the floor. If
     * loading the favourites fails, the result is an Error change, and the map that did load is
     * not shown.
     */
    internal fun loadVenueFavorites(
        mapRegionViewModel: MapRegionViewModel,
        mapRegionResult: DeepMapResultDTO.Success
    ): Single<PartialMapViewState> = loadVenueUseCase.loadFavoritedVenuesForMapRegion(MapRegionDTO(mapRegionViewModel.id))
        .map { venuesResult ->
            when (venuesResult) {
                is VenueListResultDTO.Success -> PartialMapViewState.Data(
                    MapDataViewModel(
                        map = mapRegionResult.map, centerModel = CenterViewModel(mapRegionResult.mapRegion.centerIds, true),
                        venueHighlightViewModel = VenueHighlightViewModel(
                            venuesResult.venueList, true
                        ),
                        level = config.defaultLevel())
                )
                is VenueListResultDTO.Error -> PartialMapViewState.Error(venuesResult.reason)
            }
        }
}
