/*
 * Shows one venue on a full-screen indoor map with user location, route drawing and a venue picker
 * for route endpoints, acting as its own MVP view. User actions go into three BehaviorSubjects
 * that the presenter reads through the intent getters, and the presenter answers with DetailState
 * objects passed to render, which shows loading, the map or an error. Map data is applied by
 * configMap, either at once when the engine is started or later from the map view's ready
 * delegate. The component, config and analytics fields are filled in onCreate before
 * super.onCreate, and bindIntents runs in onActivityCreated after the views exist.
 */
package com.pritelor.deepmaps.view.detail

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.analytics.CollapseDetailsTrackEvent
import com.pritelor.deepmaps.getNavigationLocationViewModelForOriginalSerial
import com.pritelor.deepmaps.drawRouteWithNavigationViewModel
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.moveToLocationWithPoints
import com.pritelor.deepmaps.setLevelIfDifferent
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.navigation.LocationErrorHandler
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.deepmaps.view.widget.NavigationView
import com.pritelor.screen.map.MapComponent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.engine.Engine
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.datatypes.Point
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class DetailMapFragment : MVPAzimovFragmentImpl<DetailMapView, DetailMapViewPresenter>(), DetailMapView, NavigationView.NavigationMapView {

    companion object {

        /**
         * Query key read in load; its boolean value, false when absent, tells the presenter
         * whether to start navigating.
         */
        const val NAVIGATE = "navigate"

        /**
         * Bundle key under which the last rendered DetailState is saved and restored.
         */
        private const val CURRENT_STATE = "current_state"

        /**
         * Matched in onActivityResult so only the venue picker's result reaches the navigation
         * view.
         */
        private const val VENUE_SELECT_REQUEST_CODE = 29
    }

    /**
     * BehaviorSubjects replay their latest value to a new subscriber, so an emission made before
     * the presenter subscribes is still delivered.
     */
    private val showLoading = BehaviorSubject.create<DetailVenueViewModel>()
    private val findMe = BehaviorSubject.create<FindMeViewModel>()
    private val navigate = BehaviorSubject.create<NavigationViewModel>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so configMap can replace the picker subscription without
     * dropping the empty view's retry subscription.
     */
    private val venuePickerDisposable = CompositeDisposable()
    private lateinit var config: DeepMapConfig
    private lateinit var deepMapScreenComponent: DeepMapScreenComponent
    private lateinit var mapView: MapView
    private lateinit var ivMinimize: FloatingActionButton
    private lateinit var emptyView: DeepMapEmptyView
    private lateinit var navigationView: NavigationView
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase
    private lateinit var locationErrorHandler: LocationErrorHandler

    /**
     * Last state given to render; it stays null until the first render, and that null is what gets
     * saved.
     */
    private var currentState: DetailState? = null

    /**
     * observeOn(Schedulers.io()) moves the presenter's downstream work off the thread that emitted
     * the intent.
     */
    override val loadingIntent: Observable<DetailVenueViewModel> get() {
        return showLoading.observeOn(Schedulers.io())
    }

    override val findMeIntent: Observable<FindMeViewModel> get() {
        return findMe.observeOn(Schedulers.io())
    }

    override val navigationIntent: Observable<NavigationViewModel> get() {
        return navigate.observeOn(Schedulers.io())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Finds the screen component through the map creator registry, keyed by the creator's
        // class name.
        deepMapScreenComponent = (Product.getInstance().getScreenComponent(MapComponent::class.java).mapCreatorRegistry.get(DeepMapMapCreator::class.java.name) as DeepMapMapCreator).component
        config = deepMapScreenComponent.config
        analyticsTrackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
        super.onCreate(savedInstanceState)
    }

    override fun createView(): DetailMapView {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.map_view)
        // Logos are hidden only when the config turns them off.
        if (!config.showLogos()) {
            mapView.hideLogos()
        }
        navigationView = view.findViewById(R.id.navigation_view)
        navigationView.initView(this, deepMapScreenComponent.appComponent.navigationDirectionFactory, config, true)
        // Navigation view updates are fed straight into the navigate subject, so route changes
        // reach the presenter as navigationIntent.
        navigationView.navigationUpdateObservable.subscribe(navigate)

        emptyView = view.findViewById(R.id.ev_map)
        emptyView.initView(config, false)

        // The empty view's button reruns load, which acts as the retry after an error.
        compositeDisposable.add(emptyView.buttonObservable.subscribe {
            load()
        })


        ivMinimize = view.findViewById(R.id.iv_minimize)
        ivMinimize.imageTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_icon_color))
        ivMinimize.backgroundTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_venue_info_view_background_color))
        locationErrorHandler = LocationErrorHandler(this, config)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored state is used when present; otherwise a new DetailState(true) is built, and
        // load starts only if that state reports loading.
        var state = savedInstanceState?.getParcelable<DetailState>(CURRENT_STATE)
        if (state == null) {
            state = DetailState(true)
        }
        // The presenter gets its starting state before load emits anything.
        presenter.bindIntents(state)
        if (state.loading) {
            load()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // As in MapFragment, the map view's contents are not kept in the bundle, so saved data is
        // marked for reload and renderDeepMap pushes the map data again on restore.
        currentState?.data?.reload = true
        outState.putParcelable(CURRENT_STATE, currentState)
        super.onSaveInstanceState(outState)
    }


    /**
     * Does nothing when nav is null; otherwise the venue is resolved from the navigation object on
     * the io scheduler and its serial is emitted together with the navigate flag.
     */
    private fun load() {
        nav?.let { navigation ->
            compositeDisposable.add(Single.create<Venue> { emitter -> emitter.onSuccess(DataObjectUtil.getVenueFromObject(navigation.obj())) }
                    .subscribeOn(Schedulers.io())
                    .subscribe { venue ->
                        showLoading.onNext(DetailVenueViewModel(venue.serial, navigation.getQueryBoolean(NAVIGATE, false)))
                    }
            )
        }
    }

    override fun createPresenter(): DetailMapViewPresenter {
        return DefaultDetailMapViewPresenter(
                deepMapScreenComponent.appComponent.loadMapFromVenueUseCase,
                deepMapScreenComponent.appComponent.loadVenueUseCase,
                deepMapScreenComponent.appComponent.navigationUseCase,
                deepMapScreenComponent.appComponent.findMeUseCase,
                config
        )
    }

    /**
     * The order of the checks is the priority: loading wins over data and data over error, and a
     * state with none of them changes nothing on screen.
     */
    override fun render(state: DetailState) {
        currentState = state
        when {
            state.loading -> {
                renderLoading()
            }
            state.data != null -> {
                renderDeepMap(state.data)
            }
            state.error != null -> {
                renderError(state.error)
            }
        }
    }

    private fun renderLoading() {
        mapView.visibility = View.GONE
        emptyView.setLoading()
    }

    /**
     * The minimize listener is set again on each render so the analytics event carries the latest
     * venue info.
     */
    private fun renderDeepMap(detailDataViewModel: DetailDataViewModel) {
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
        ivMinimize.setOnClickListener {
            analyticsTrackUseCase.track(CollapseDetailsTrackEvent(detailDataViewModel.venueInfo))
            closeFullScreen()
        }
        // The ready delegate is set before setData so configMap also runs once the map view
        // reports ready.
        mapView.setReadyDelegate {
            configMap(detailDataViewModel)
        }
        // Map data is pushed only when marked for reload, such as after a restore, so unchanged
        // data is not set again.
        if (detailDataViewModel.reload) {
            mapView.setData(detailDataViewModel.map)
        }

        if (Engine.getInstance().isStarted()) {
            configMap(detailDataViewModel)
        }

        // A navigation error goes to the location error handler, whose retry emits the same
        // navigation view model again.
        detailDataViewModel.navigation?.let { navigationViewModel ->
            navigationViewModel.error?.let { error ->
                locationErrorHandler.handleError(error, object : LocationErrorHandler.LocationErrorHandlerListener {
                    override fun retry() {
                        navigate.onNext(navigationViewModel)
                    }
                })
            }
        }
    }

    private fun configMap(detailDataViewModel: DetailDataViewModel) {

        // 3D mode is set only when the map data was reloaded.
        if (detailDataViewModel.reload) {
            mapView.set3DMode(config.enable3DMode(), false)
        }

        // Looks up the feature by original serial; if it exists it is selected, moved to, and the
        // map switches to its "level" attribute, or level 0 when the attribute is missing.
        if (detailDataViewModel.pan) {
            val featureId = mapView.locator.getFeatureIdByOriginalSerial(detailDataViewModel.originalSerial)
            val feature = mapView.locator.getFeatureById(featureId)

            if (feature != null) {
                mapView.selectFeatureWithId(featureId)
                mapView.moveToFeature(featureId, false)
                mapView.setLevelIfDifferent(feature.attributes["level"]?.toInt() ?: 0)
            }
        }

        detailDataViewModel.venueHighlightViewModel?.let { venueHighlightViewModel ->
            if (venueHighlightViewModel.draw) {
                // Favorites are highlighted and all other venues unhighlighted, so the map matches
                // the whole list.
                venueHighlightViewModel.venues.forEach {
                    if (it.favorite) {
                        mapView.highlightFeatureWithOriginalSerial(it.original_serial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(it.original_serial)
                    }
                }
            }
        }

        // The old picker subscription is cleared first so only one exists, and the current
        // mapRegionId goes into the picker URI.
        detailDataViewModel.mapRegionId?.let { mapRegionId ->
            venuePickerDisposable.clear()
            venuePickerDisposable.add(navigationView.showVenuePickerObservable().subscribe {
                showVenuePicker(it, mapRegionId)
            })
        }

        // The user dot is shown only when the location has no level or the same level as the map;
        // for example, a location on level 2 with the map on level 1 hides it.
        detailDataViewModel.location?.let { location ->
            val userLocation = location.location
            if (userLocation != null) {
                mapView.updateLocation(userLocation)
                val currentLevel = mapView.level
                if (location.level == null || currentLevel == location.level) {
                    mapView.showUserLocation(true)
                } else {
                    mapView.showUserLocation(false)
                }
            } else if (location.error != null) {
                mapView.showUserLocation(false)
            }
        } ?: run {
            mapView.showUserLocation(false)
        }

        // Endpoints that have an original serial but no coordinates are resolved from the map
        // feature, and a rebuilt view model goes to the navigation view; with no navigation, both
        // the map and the view cancel.
        detailDataViewModel.navigation?.let { navigation ->
            var to = navigation.to
            if (to != null && to.originalSerial != null && to.location == null) {
                to = mapView.getNavigationLocationViewModelForOriginalSerial(to.title, to.originalSerial ?: "")
            }
            var from = navigation.from
            if (from != null && from.originalSerial != null && from.location == null) {
                from = mapView.getNavigationLocationViewModelForOriginalSerial(from.title, from.originalSerial
                        ?: "")
            }
            navigationView.setMapInfo(NavigationViewModel(to, from, navigation.state, navigation.selectedStep, navigation.pan, navigation.error))
        } ?: run {
            mapView.cancelNavigation()
            navigationView.cancelNavigation()
        }

        // A find-me request is emitted only when there is no location and the config enables
        // find-me.
        if (detailDataViewModel.location == null && config.findMeEnabled()) {
            findMe.onNext(FindMeViewModel(false))
        }
    }

    private fun renderError(error: Throwable) {
        emptyView.setError(error)
        mapView.visibility = View.GONE
    }

    private fun closeFullScreen() {
        // In tablet landscape this screen is popped from the back stack; elsewhere the whole
        // activity is finished.
        if (Util.isTabletLandscape()) {
            parentFragmentManager.popBackStackImmediate()
        } else {
            activity?.finish()
        }
    }

    /**
     * Callback for the navigation view, passed on to the map view helper.
     */
    override fun drawRoute(navigationViewModel: NavigationViewModel): MapRouteInfo? {
        return mapView.drawRouteWithNavigationViewModel(navigationViewModel)
    }

    override fun moveToLocationWithPoints(points: List<Point>) {
        mapView.moveToLocationWithPoints(points, config.zoomRadiusMultiplier())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the permission result on so the location error handler can go on after the user
        // answers.
        locationErrorHandler.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == VENUE_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            navigationView.venueSelected(data)
        }
    }

    private fun showVenuePicker(isTo: Boolean, mapRegionId: Long) {
        val intent = Intent(context, NavActivity::class.java)
        // Builds the picker's navigation URI; for mapRegionId 12 and isTo true the query is
        // map_region_id=12&is_to=true followed by the title.
        intent.putExtra("navigation", Uri.parse("${deepMapScreenComponent.venuePickerPath}?map_region_id=$mapRegionId&is_to=$isTo&title=${getString(R.string.deepmaps_venue_select_title)}"))
        startActivityForResult(intent, VENUE_SELECT_REQUEST_CODE)
    }

    override fun onDestroyView() {
        // clear, not dispose, keeps both containers usable when the view is created again for the
        // same fragment.
        compositeDisposable.clear()
        venuePickerDisposable.clear()
        super.onDestroyView()
    }
}
