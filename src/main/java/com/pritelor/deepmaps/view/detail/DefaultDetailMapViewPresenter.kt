/*
 * Turns three view intent streams (map loading, find-me location and navigation) into partial
 * detail states and folds them, starting from the state given to bindIntents, into a single
 * DetailState stream that is rendered on the Android main thread. The use cases do the loading and
 * navigation work, and each of their results becomes a PartialDetailState whose reduce merges it
 * into the previous state. bindIntents needs an attached view, and detachView clears the shared
 * disposable so nothing renders afterwards.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.domain.DeepMapVenueResultDTO
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.state.PartialDetailState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

internal class DefaultDetailMapViewPresenter(private val loadMapFromVenueUseCase: LoadMapFromVenueUseCase, private val loadVenueUseCase: LoadVenueUseCase, private val navigationUseCase: NavigationUseCase, private val findMeUseCase: FindMeUseCase,
                                             private val config: DeepMapConfig) : DetailMapViewPresenter() {


    /**
     * Holds the render subscription; clear keeps the container usable, so a later bindIntents can
     * add a new subscription.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        compositeDisposable.clear()
    }

    override fun bindIntents(initialState: DetailState) {
        // With no view attached no intents are bound and nothing is subscribed.
        val view = view ?: return

        val loadMapIntent = loadMapIntent(view)

        val receiveLocation = receiveLocationIntent(view)

        val navigate = navigateIntent(view)

        // scan first emits initialState, then reduces each partial state against the previous one;
        // distinctUntilChanged drops a state equal to the last, so render is not repeated for no
        // change.
        val reduceState = Observable.merge(loadMapIntent, receiveLocation, navigate)
                .scan(initialState) { previousState, partialState -> partialState.reduce(previousState) }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(reduceState.subscribe(
                {
                    this.view?.render(it)
                },
                {
                    // An error ends the merged stream, so after this error state no further
                    // intents are handled until bindIntents runs again.
                    this.view?.render(DetailState(error = it))
                }
        ))
    }

    private fun loadMapIntent(detailsView: DetailMapView): Observable<PartialDetailState> {

        // Each loading intent emits Loading first, then Data on success or Error with the reason;
        // flatMap lets several loads run at once without cancelling earlier ones.
        return detailsView.loadingIntent.flatMap { detailVenueViewModel: DetailVenueViewModel ->
            loadMapFromVenueUseCase.loadMapFromVenue(VenueSerialDTO(detailVenueViewModel.venueSerial)).flatMap {
                when (it) {
                    is DeepMapVenueResultDTO.Success -> return@flatMap loadStateWithFavoriteVenues(it, detailVenueViewModel)
                    is DeepMapVenueResultDTO.Error -> return@flatMap Single.just(PartialDetailState.Error(it.reason))
                }
            }.toObservable().startWith(PartialDetailState.Loading())
        }
    }

    /**
     * Fetch the favoritable venues and emit them along with the map information.
     */
    private fun loadStateWithFavoriteVenues(deepMapVenueResult: DeepMapVenueResultDTO.Success, detailVenueViewModel: DetailVenueViewModel): Single<PartialDetailState.Data> {

        // Built before the favorites are fetched; this same instance is mutated below and then
        // wrapped in the emitted Data state.
        val detailDataViewModel =
                DetailDataViewModel(deepMapVenueResult.map,
                        deepMapVenueResult.mapRegion.id,
                        false,
                        deepMapVenueResult.venue.original_serial(),
                        deepMapVenueResult.venue.name(),
                        true,
                        venueInfo = DataObjectInfo(deepMapVenueResult.venue))

        val favoriteVenuesObservable = loadVenueUseCase
                .loadFavoritedVenuesForMapRegion(MapRegionDTO(deepMapVenueResult.mapRegion.id))

        return favoriteVenuesObservable
                .zipWith(Single.just(detailDataViewModel))
                .map { (listResult, model) ->
                    val venueList = when (listResult) {
                        is VenueListResultDTO.Success -> listResult.venueList
                        is VenueListResultDTO.Error -> emptyList()
                    }
                    // The map lambda ends in an assignment, so it emits Unit; the flatMap below
                    // therefore uses the captured detailDataViewModel, the same object as model. A
                    // failed favorites lookup gives an empty highlight list instead of failing the
                    // load.
                    model.venueHighlightViewModel = VenueHighlightViewModel(venueList, true)
                }
                .flatMap {
                    // With navigate set, the state carries a PLANNING navigation built from the
                    // venue and, only when find-me is enabled, a user-location entry; otherwise
                    // that entry is null.
                    if (detailVenueViewModel.navigate) {
                        val venue = deepMapVenueResult.venue
                        val navigationViewModel = NavigationViewModel(
                                NavigationLocationViewModel(title = venue.name(), originalSerial = venue.original_serial()),
                                if (config.findMeEnabled()) NavigationLocationViewModel(isUserLoc = true) else null,
                                NavigationState.PLANNING)

                        return@flatMap navigationUseCase.processNavigationViewModel(navigationViewModel).map { navigationViewModel ->
                            detailDataViewModel.navigation = navigationViewModel
                            PartialDetailState.Data(data = detailDataViewModel)
                        }
                    } else {
                        return@flatMap Single.just(PartialDetailState.Data(data = detailDataViewModel))
                    }
                }
    }

    private fun navigateIntent(detailsView: DetailMapView): Observable<PartialDetailState> {

        // Each navigation intent yields a DetailDataViewModel carrying only the processed
        // navigation, and the reducer merges it into the current state; results of overlapping
        // intents are not cancelled.
        return detailsView.navigationIntent
                .flatMap { navigationViewModel ->
                    return@flatMap navigationUseCase.processNavigationViewModel(navigationViewModel)
                            .map { PartialDetailState.Data(DetailDataViewModel(navigation = it)) }
                            .toObservable()
                }
    }

    private fun receiveLocationIntent(mapView: DetailMapView): Observable<PartialDetailState> {
        // switchMap disposes the previous location stream whenever a new find-me intent arrives,
        // so only the latest request delivers locations.
        return mapView.findMeIntent
                .switchMap { findMeViewModel: FindMeViewModel ->
                    val resultFlowable = if (findMeViewModel.userTriggered) findMeUseCase.getSingleLocation().toFlowable() else findMeUseCase.getLocation()
                    resultFlowable.map {
                        when (it) {
                            is LocationResultDTO.Success -> PartialDetailState.Data(DetailDataViewModel(location = MapLocationViewModel(it.location.location, it.location.level, findMeViewModel.userTriggered)))
                            is LocationResultDTO.Error -> PartialDetailState.Data(DetailDataViewModel(location = MapLocationViewModel(error = it.reason)))
                        }
                    }.toObservable()
                }
    }

}
