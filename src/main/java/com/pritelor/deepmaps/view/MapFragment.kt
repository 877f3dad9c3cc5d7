/*
 * Shows one indoor map region in an MVP setup and turns each MapViewState it is given into a
 * loading, error or map screen. User actions such as load, centering, level choice, feature tap,
 * find-me and navigation are pushed into subjects, which are exposed as intent observables. When a
 * state carries map data, configMap applies its level, centering, favorite highlights, selected
 * venue, user location and route to the map SDK view and the widgets. Dependencies are looked up
 * in onCreate, widgets and their subscriptions are wired in onViewCreated, intents are bound in
 * onActivityCreated, and subscriptions are cleared in onDestroyView. The last rendered state
 * survives recreation, with its map data marked for reload.
 */
package com.pritelor.deepmaps.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.setLevelIfDifferent
import com.pritelor.deepmaps.getNavigationLocationViewModelForOriginalSerial
import com.pritelor.deepmaps.drawRouteWithNavigationViewModel
import com.pritelor.deepmaps.moveToLocationWithPoints
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.analytics.TapFloorButtonTrackEvent
import com.pritelor.deepmaps.analytics.TapInfoTrackEvent
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.DeepMapVenue
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapFeatureViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.MapViewState
import com.pritelor.deepmaps.view.navigation.LocationErrorHandler
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.deepmaps.view.widget.LevelSelector
import com.pritelor.deepmaps.view.widget.NavigationView
import com.pritelor.deepmaps.view.widget.VenueInfoView
import com.pritelor.screen.map.MapComponent
import com.prisaza.dm.android.engine.Engine
import com.prisaza.dm.android.mapsdk.types.Feature
import com.prisaza.dm.android.mapsdk.types.MapCoordinate
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.datatypes.Point
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.ReplaceInfoUtil

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The fragment is its own MapView, since createView returns this. It also hosts the
 * NavigationView, which calls back into drawRoute and moveToLocationWithPoints.
 */
class MapFragment :
    MVPAzimovFragmentImpl<MapView, MapViewPresenter>(), MapView, NavigationView.NavigationMapView {

    companion object {
        private const val TAG = "MapFragment"
        /**
         * Bundle key under which onSaveInstanceState stores the last rendered state and
         * onActivityCreated reads it back.
         */
        private const val CURRENT_STATE = "current_state"
        /**
         * Matched in onActivityResult so that only results from the venue picker started by
         * showVenuePicker reach the navigation widget.
         */
        private const val VENUE_SELECT_REQUEST_CODE = 28
    }

    private lateinit var deepMapScreenComponent: DeepMapScreenComponent
    private lateinit var mapView: com.prisaza.dm.android.mapsdk.MapView
    private lateinit var navigationView: NavigationView
    private lateinit var mapVenueView: VenueInfoView
    private lateinit var bottomBar: RelativeLayout
    private lateinit var emptyView: DeepMapEmptyView
    private lateinit var levelSelector: LevelSelector
    private lateinit var centerButton: TextView
    private lateinit var findMeButton: TextView
    private lateinit var locationErrorHandler: LocationErrorHandler
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase

    /**
     * Holds the widget subscriptions made in onViewCreated and is cleared in onDestroyView, so a
     * recreated view starts without old listeners.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Null until render first runs. It is what gets saved across recreation.
     */
    private var currentState: MapViewState? = null

    /**
     * Each BehaviorSubject keeps its latest value and replays it to a new subscriber, so an intent
     * emitted before binding is not lost.
     */
    private val showLoading = BehaviorSubject.create<MapRegionViewModel>()
    private val center = BehaviorSubject.create<CenterViewModel>()
    /**
     * Fed both by the level selector and by selectLevelSubject. As a relay it only takes values,
     * so neither source can complete or fail it.
     */
    private val selectLevel = BehaviorRelay.create<MapLevelViewModel>()
    /**
     * Used by configMap for level changes made in code. Every value is forwarded into selectLevel,
     * so all level choices arrive on one intent stream.
     */
    private val selectLevelSubject = BehaviorSubject.create<MapLevelViewModel>()
    private val selectFeature = BehaviorSubject.create<MapFeatureViewModel>()
    private val highlightFeature = BehaviorSubject.create<MapRegionViewModel>()
    private val findMe = BehaviorSubject.create<FindMeViewModel>()
    private val navigate = BehaviorSubject.create<NavigationViewModel>()

    private lateinit var config: DeepMapConfig

    /**
     * Every intent getter moves delivery to the IO scheduler, so whatever handles the intents runs
     * off the main thread.
     */
    override val loadingIntent: Observable<MapRegionViewModel> get() {
        return showLoading.observeOn(Schedulers.io())
    }

    override val centerIntent: Observable<CenterViewModel> get() {
        return center.observeOn(Schedulers.io())
    }

    override val selectLevelIntent: Observable<MapLevelViewModel> get() {
        return selectLevel.observeOn(Schedulers.io())
    }

    override val selectFeatureIntent: Observable<MapFeatureViewModel> get() {
        return selectFeature.observeOn(Schedulers.io())
    }

    override val highlightFeatureIntent: Observable<MapRegionViewModel> get() {
        return highlightFeature.observeOn(Schedulers.io())
    }

    override val findMeIntent: Observable<FindMeViewModel> get() {
        return findMe.observeOn(Schedulers.io())
    }

    override val navigationIntent: Observable<NavigationViewModel> get() {
        return navigate.observeOn(Schedulers.io())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component comes from the creator registered under DeepMapMapCreator's class name.
        // The cast throws if an object of another type is registered there. These fields are read
        // by createPresenter, so they are assigned before super.onCreate.
        deepMapScreenComponent = (Product.getInstance().getScreenComponent(MapComponent::class.java)
            .mapCreatorRegistry.get(DeepMapMapCreator::class.java.name)
            as DeepMapMapCreator).component

        config = deepMapScreenComponent.config

        analyticsTrackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent::class.java)
            .analyticsTrackUseCase

        super.onCreate(savedInstanceState)
    }

    override fun createView(): MapView {
        // The fragment itself implements MapView, so it is the view the presenter renders into.
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById<com.prisaza.dm.android.mapsdk.MapView>(R.id.map_view)
        if (!config.showLogos()) {
            mapView.hideLogos()
        }
        emptyView = view.findViewById(R.id.ev_map)
        emptyView.initView(config, false)
        // The empty view's button retries by sending the region id through load again.
        compositeDisposable.add(emptyView.buttonObservable.subscribe { load() })
        bottomBar = view.findViewById(R.id.bottom_bar)
        bottomBar.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_bottom_bar_bg_color))
        view.findViewById<View>(R.id.vw_bottom_bar_stroke).
                setBackgroundColor(Theme.getColor(context, com.selbero.azimov.R.color.bottombar_strokeColor))
        mapVenueView = view.findViewById(R.id.map_venue_view)
        mapVenueView.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_background_color))
        mapVenueView.initView(config)
        // An info tap casts the item to DataObject, records a TapInfoTrackEvent, and then hands
        // the object to ReplaceInfoUtil.post.
        compositeDisposable.add(mapVenueView.infoObservable.subscribe {
            val dataObject = (it as DataObject)
            val info = DataObjectInfo(dataObject)
            analyticsTrackUseCase.track(TapInfoTrackEvent(info))
            ReplaceInfoUtil.post(dataObject)
        })
        compositeDisposable.add(mapVenueView.navObservable.subscribe {
            // The venue becomes the route destination. The user's current location is the origin
            // only when find-me is enabled; otherwise the origin is left null. The model starts in
            // the PLANNING state and is marked user-initiated.
            val destination = NavigationLocationViewModel(originalSerial = (it as Venue).original_serial(), title = it.name(), dataObjectInfo = DataObjectInfo(it))
            var origin: NavigationLocationViewModel? = null
            if (config.findMeEnabled()) {
                origin = NavigationLocationViewModel(isUserLoc = true, location = mapView.userLocation)
            }
            navigate.onNext(NavigationViewModel(to = destination, from = origin, state = NavigationState.PLANNING, userInitiated = true))
        })
        levelSelector = view.findViewById(R.id.level_selector)
        levelSelector.initView(config)
        // Raw selector values are wrapped in MapLevelViewModel before they reach the selectLevel
        // relay.
        compositeDisposable.add(levelSelector.getObservable().map {
            MapLevelViewModel(it)
        }.subscribe(selectLevel))
        compositeDisposable.addAll(levelSelector.onOpenObservable.subscribe {
            analyticsTrackUseCase.track(TapFloorButtonTrackEvent(it))
        })
        compositeDisposable.add(selectLevelSubject.subscribe(selectLevel))
        findMeButton = view.findViewById(R.id.tv_find_me)
        findMeButton.setTextColor(Theme.getColor(context, R.color.deepmaps_bottom_bar_text_color))
        findMeButton.textSize = Theme.getDimensionSp("deepmaps_bottom_bar_text_size", R.dimen.deepmaps_bottom_bar_text_size)
        findMeButton.text = config.findMeButtonText()
        // A find-me request sends true together with the map's current user location and the level
        // shown in the selector.
        findMeButton.setOnClickListener { findMe.onNext(FindMeViewModel(true, mapView.userLocation, levelSelector.selectedLevel)) }
        if (!config.findMeEnabled()) {
            findMeButton.visibility = View.GONE
        }
        centerButton = view.findViewById(R.id.tv_center)
        centerButton.setTextColor(Theme.getColor(context, R.color.deepmaps_bottom_bar_text_color))
        centerButton.textSize = Theme.getDimensionSp("deepmaps_bottom_bar_text_size", R.dimen.deepmaps_bottom_bar_text_size)
        centerButton.text = config.centerButtonText()
        if (!config.centerButtonEnabled()) {
            centerButton.visibility = View.GONE
        }
        navigationView = view.findViewById(R.id.navigation_view)
        val navigationDirectionFactory = deepMapScreenComponent.appComponent.navigationDirectionFactory
        navigationView.initView(this, navigationDirectionFactory, config)
        // The navigation widget asks for the venue picker. The Boolean tells whether the
        // destination or the origin is being picked.
        compositeDisposable.add(navigationView.showVenuePickerObservable().subscribe { showVenuePicker(it) })
        // Route updates from the navigation widget go straight into the navigate subject, the same
        // stream as the venue view's navigation button.
        navigationView.navigationUpdateObservable.subscribe(navigate)

        // This handler is used by renderDeepMap for location and navigation errors, and by
        // onRequestPermissionsResult.
        locationErrorHandler = LocationErrorHandler(this, config)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no saved state, a new MapViewState(true) is used. Its loading flag makes the check
        // below start the first load.
        val currentState = savedInstanceState?.getParcelable<MapViewState>(CURRENT_STATE) ?: MapViewState(true)
        presenter.bindIntents(currentState)

        if (currentState.loading) {
            load()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The reload flag tells renderDeepMap to set the map data again and configMap to reapply
        // 3D mode once the new view exists. If nothing has been rendered yet, null is stored.
        currentState?.let {
            it.data?.let {
                it.reload = true // Map data is loaded again when the state is restored
            }
        }

        outState.putParcelable(CURRENT_STATE, currentState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Bus registration only lasts from onStart to onStop, so onFavoriteChange only runs while
        // the fragment is started.
        BusProvider.register(this)
    }

    override fun createPresenter(): MapViewPresenter {
        // The presenter is built from the app component's use cases plus the config and analytics
        // use case set in onCreate.
        return DefaultMapViewPresenter(
            deepMapScreenComponent.appComponent.loadMapUseCase,
            deepMapScreenComponent.appComponent.loadVenueUseCase,
            deepMapScreenComponent.appComponent.findMeUseCase,
            deepMapScreenComponent.appComponent.navigationUseCase,
            config,
            analyticsTrackUseCase)
    }

    override fun render(state: MapViewState) {
        // The state is kept for onSaveInstanceState. Loading wins over data, and data wins over
        // error. A state with none of them leaves the screen as it was.
        currentState = state

        val data = state.data
        val error = state.error

        if (state.loading) {
            renderLoading()
        }
        else if (data != null) {
            renderDeepMap(data)
        }
        else if (error != null) {
            renderError(error)
        }
    }

    private fun load() {
        // Without arguments nothing is emitted. Bundle.getLong returns 0 when the key is missing,
        // so a missing id is requested as region 0.
        val arguments = this.arguments ?: return
        val regionId = arguments.getLong(deepMapScreenComponent.mapRegionSerialKey)

        showLoading.onNext(MapRegionViewModel(regionId))
    }

    /**
     * While loading, only the empty view stays visible; the map, bottom bar, navigation and venue
     * panels are hidden.
     */
    private fun renderLoading() {
        emptyView.setLoading()
        mapView.visibility = View.GONE
        bottomBar.visibility = View.GONE
        navigationView.visibility = View.GONE
        mapVenueView.visibility = View.GONE
    }

    private fun renderError(error: Throwable) {
        Log.w(TAG, error.message)
        emptyView.setError(error)
        mapView.visibility = View.GONE
        bottomBar.visibility = View.GONE
        navigationView.visibility = View.GONE
        mapVenueView.visibility = View.GONE
    }

    /**
     * The navigation and venue panels are hidden first. configMap shows them again only if the
     * state asks for them.
     */
    private fun renderDeepMap(mapDataViewModel: MapDataViewModel) {
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE

        navigationView.visibility = View.GONE
        mapVenueView.visibility = View.GONE

        // configMap is set as the ready callback and is also called at once when the engine is
        // already started, so the map is configured whether or not it was ready.
        mapView.setReadyDelegate { configMap(mapDataViewModel) }

        if (mapDataViewModel.reload) {
            // Map data is only pushed to the SDK view when reload is set. Other states reuse the
            // map that is already loaded.
            mapView.setData(mapDataViewModel.map)
        }

        if (Engine.getInstance().isStarted) {
            configMap(mapDataViewModel)
        }

        // A location error goes to the handler. Its retry sends a new find-me request with true.
        mapDataViewModel.location?.let {
            it.error?.let {
                locationErrorHandler.handleError(it, object : LocationErrorHandler.LocationErrorHandlerListener {
                    override fun retry() {
                        findMe.onNext(FindMeViewModel(true))
                    }
                })
            }
        }
        // A navigation error goes to the handler. Its retry sends the same navigation model again.
        mapDataViewModel.navigation?.let {
            navigation -> navigation.error?.let {
                locationErrorHandler.handleError(it, object : LocationErrorHandler.LocationErrorHandlerListener {
                    override fun retry() {
                        navigate.onNext(navigation)
                    }
                })
            }
        }
    }

    private fun configMap(mapDataViewModel: MapDataViewModel) {
        bottomBar.visibility = View.VISIBLE

        if (mapDataViewModel.reload) {
            mapView.set3DMode(config.enable3DMode(), false)
        }

        val levels = ArrayList<Int>()
        // Levels are listed from highest to lowest. For example, maximum 3 and minimum -1 gives
        // [3, 2, 1, 0, -1].
        levels.addAll(mapView.maximumLevel downTo mapView.minimumLevel)
        levelSelector.setLevels(levels)

        mapDataViewModel.level?.let {
            levelSelector.selectedLevel = it
            mapView.setLevelIfDifferent(it)
        }

        // Centering only pans when requested and when there are ids. The level comes from the
        // first feature's "level" attribute, but a center-button request keeps the level already
        // selected. The camera then moves to all listed features.
        mapDataViewModel.centerModel?.let { centerModel ->
            if (centerModel.pan && centerModel.centerIds.isNotEmpty()) {
                val id = mapView.locator.getFeatureIdByOriginalSerial(centerModel.centerIds.first())
                val feature = mapView.locator.getFeatureById(id)
                val maybeLevel = feature.attributes["level"]
                maybeLevel?.let {
                    val level = it.toInt()
                    if (!centerModel.isCenterButton) {
                        selectLevelSubject.onNext(MapLevelViewModel(level = level))
                    }
                    else {
                        selectLevelSubject.onNext(MapLevelViewModel(level = levelSelector.selectedLevel))
                    }
                }

                mapView.moveToFeatures(centerModel.centerIds.toTypedArray(), true)
            }

            // The center button is rebound on every configure to send the current ids again, with
            // both flags true.
            centerButton.setOnClickListener {
                center.onNext(CenterViewModel(centerModel.centerIds, true, true))
            }
        }

        // Only when draw is set, favorite venues are highlighted and all others are unhighlighted,
        // matched by original serial.
        mapDataViewModel.venueHighlightViewModel?.let {
            model -> if (model.draw) {
                model.venues.forEach {
                    if (it.favorite) mapView.highlightFeatureWithOriginalSerial(it.original_serial)
                    else mapView.unHighlightFeatureWithOriginalSerial(it.original_serial)
                }
            }
        }

        // The info panel is shown only when there is a venue and the fragment is attached to an
        // activity. The feature is selected either way and panned to only when pan is set.
        mapDataViewModel.venueModel?.let {
            it.venue?.let { venue ->
                mapVenueView.visibility = View.VISIBLE
                activity?.let {
                    mapVenueView.setMapVenue(DeepMapVenue(venue = venue), it)
                }
            }

            mapView.selectFeatureWithId(it.featureId)
            if (it.pan) {
                mapView.moveToFeature(it.featureId, true)
            }
        }

        // With coordinates, the user marker is updated. When pan is set, the marker is shown, the
        // camera centers on it and the level follows the location. Otherwise the marker shows only
        // if its level matches the map level or is unknown. With no coordinates, an error hides
        // the marker and no error changes nothing. A missing location model hides it.
        val location = mapDataViewModel.location
        if (location != null) {
            location.location?.let {
                mapView.updateLocation(it)

                if (location.pan) {
                    mapView.showUserLocation(true)
                    mapView.moveToCenterCoordinate(it, true)
                    location.level?.let {
                        levelSelector.selectedLevel = it
                        mapView.setLevelIfDifferent(it)
                    }
                    findMe.onNext(FindMeViewModel(false))
                }
                else if (mapDataViewModel.level == location.level || location.level == null) {
                    mapView.showUserLocation(true)
                }
                else {
                    mapView.showUserLocation(false)
                }
            }
            ?: location.error?.let {
                mapView.showUserLocation(false)
            }
        }
        else {
            mapView.showUserLocation(false)
        }

        mapDataViewModel.navigation?.let {
            // Endpoints known only by original serial, without a location, are resolved on the
            // map. Endpoints that already have a location are passed through unchanged.
            var originalMapNavigationViewModel = it.to
            if (originalMapNavigationViewModel?.originalSerial != null && originalMapNavigationViewModel.location == null) {
                originalMapNavigationViewModel = mapView.getNavigationLocationViewModelForOriginalSerial(originalMapNavigationViewModel.title, originalMapNavigationViewModel.originalSerial ?: "")
            }

            var origin = it.from
            if (origin?.originalSerial != null && origin.location == null) {
                origin = mapView.getNavigationLocationViewModelForOriginalSerial(origin.title, origin.originalSerial ?: "")
            }

            // The widget gets a new model with the resolved endpoints. State, selected step, pan
            // and error are copied from the incoming one.
            navigationView.setMapInfo(
                NavigationViewModel(
                    to = originalMapNavigationViewModel,
                    from = origin,
                    state = it.state,
                    selectedStep = it.selectedStep,
                    pan = it.pan,
                    error = it.error
                )
            )
        }
        ?: run {
            // When the state has no navigation, any route is cleared from both the map and the
            // widget.
            mapView.cancelNavigation()
            navigationView.cancelNavigation()
        }

        // Long presses are ignored. A single tap selects only the first feature hit, and a missing
        // original serial is sent as an empty string.
        mapView.setTapDelegate(object: com.prisaza.dm.android.mapsdk.MapView.TapDelegate {
            override fun onLongPress(features: MutableList<Feature>?, coordinate: MapCoordinate?) {

            }

            override fun onSingleTap(features: MutableList<Feature>?, coordinate: MapCoordinate?) {
                features?.firstOrNull()?.let {
                    selectFeature.onNext(MapFeatureViewModel(
                        featureId = it.featureId,
                        originalSerial = it.originalSerial ?: ""
                    ))
                }
            }
        })

        // When there is no location yet and find-me is enabled, each configure sends a find-me
        // intent with false.
        if (mapDataViewModel.location == null) {
            if (config.findMeEnabled()) {
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    override fun drawRoute(navigationViewModel: NavigationViewModel): MapRouteInfo? {
        // Route drawing is delegated to the map extension, which returns route info or null.
        return mapView.drawRouteWithNavigationViewModel(navigationViewModel)
    }

    override fun moveToLocationWithPoints(points: List<Point>) {
        // The selector is set to the value returned by the camera move, so the level control
        // follows the route points.
        val zoom = mapView.moveToLocationWithPoints(points, config.zoomRadiusMultiplier())
        levelSelector.selectedLevel = zoom
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed to the location error handler along with the request code.
        locationErrorHandler.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful picker result that carries data is passed to the navigation widget.
        if (requestCode == VENUE_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            navigationView.venueSelected(data)
        }
    }

    private fun showVenuePicker(isTo: Boolean) {
        val startForResultIntent = Intent(context, NavActivity::class.java)
        // The picker is opened through NavActivity with a URI built from the picker path. For
        // region 42 and isTo true it reads path?map_region_id=42&is_to=true&title= followed by the
        // localized picker title.
        startForResultIntent.putExtra(
            "navigation",
            Uri.parse(
                deepMapScreenComponent.venuePickerPath + "?" + "map_region_id=" +
                        (arguments?.getLong(deepMapScreenComponent.mapRegionSerialKey))  + "&is_to=" +
                        isTo + "&" + "title=" + getString(R.string.deepmaps_venue_select_title)
            )
        )

        startActivityForResult(startForResultIntent, VENUE_SELECT_REQUEST_CODE)
    }

    @Subscribe
    fun onFavoriteChange(favoriteChange: FavoriteChange) {
        val arguments = this.arguments ?: return
        val regionId = arguments.getLong(deepMapScreenComponent.mapRegionSerialKey)

        highlightFeature.onNext(MapRegionViewModel(regionId))
    }

    override fun onStop() {
        BusProvider.unregister(this)

        super.onStop()
    }

    override fun onDestroyView() {
        // Clearing the subscriptions keeps widget callbacks from reaching this fragment after its
        // view is gone.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
