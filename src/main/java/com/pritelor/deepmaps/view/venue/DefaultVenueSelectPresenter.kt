/*
 * Turns two view intent streams into partial state changes, folds them with scan into full
 * VenueSelectViewState values, and renders each one on the main thread. Venue requests go through
 * the use case, while filter text changes become Data changes that keep the previous venue list.
 * The subscription lives in a composite disposable that detachView clears, and bindIntents only
 * subscribes when a view is already attached.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.deepmaps.view.state.PartialVenueSelectViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DefaultVenueSelectPresenter(
    private val venueSelectorUseCase: VenueSelectorUseCase
) : VenueSelectPresenter() {

    private val compositeDisposable = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        // clear disposes the current subscription but leaves the container usable, so a later
        // bindIntents can add a new one.
        compositeDisposable.clear()
    }

    override fun bindIntents(initialState: VenueSelectViewState) {
        // With no view attached nothing is subscribed, so no intent is ever handled.
        view?.let { venueSelectView ->
            val result = Observable.merge<PartialVenueSelectViewState>(
                getVenueListIntent(venueSelectView),
                getVenueFilterIntent(venueSelectView)
            )
                .scan(initialState) { venueSelectViewState, partialChange ->
                    partialChange.reduce(venueSelectViewState)
                }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // The error callback renders an error-only state, and since onError ends the stream,
            // no later intents are processed until bindIntents runs again.
            compositeDisposable.add(
                result.subscribe(
                    { view?.render(it) },
                    { view?.render(VenueSelectViewState(error = it)) }
                )
            )
        }
    }

    /**
     * Each request first emits Loading, then one Data or Error; switchMap drops the result of an
     * older request once a newer one starts.
     */
    private fun getVenueListIntent(venueSelectView: VenueSelectView): Observable<PartialVenueSelectViewState> {
        return venueSelectView.loadingIntent
            .switchMap { venueRequest ->
                venueSelectorUseCase
                    .getVenuesForMapRegion(MapRegionDTO(venueRequest.id))
                    .map {
                        // A failure returned as a result becomes an Error change instead of an
                        // onError, so the merged stream keeps running after a failed request.
                        when (it) {
                            is VenueListResultDTO.Success -> {
                                PartialVenueSelectViewState.Data(
                                    VenueSelectViewModel(
                                        venueList = it.venueList
                                    )
                                )
                            }
                            is VenueListResultDTO.Error -> {
                                PartialVenueSelectViewState.Error(it.reason)
                            }
                        }
                    }
                    .toObservable()
                    .startWith(PartialVenueSelectViewState.Loading())
            }
    }

    /**
     * Each filter text becomes a Data change with no venue list, so Data's reduce falls back to
     * the list from the previous state.
     */
    private fun getVenueFilterIntent(venueSelectView: VenueSelectView): Observable<PartialVenueSelectViewState> {
        return venueSelectView.filterIntent
            .map {
                PartialVenueSelectViewState.Data(
                    VenueSelectViewModel(
                        filter = it.filterText
                    )
                )
            }
    }
}
