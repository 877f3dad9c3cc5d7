/*
 * Shows a details-page section with a row for the object's venue and an embedded deep map, plus
 * buttons that open the full map screen. initView gets its components from Product, inflates the
 * layout, wires the clicks, and creates and attaches the presenter. It then binds intents with an
 * initial DetailState and calls load. load resolves the venue off the main thread and pushes it
 * into showLoading, which is exposed as loadingIntent. The presenter answers through render, which
 * switches between loading, map and error views, and configMap applies selection, highlights and
 * user location to the map. Subscriptions are collected in one CompositeDisposable that onDestroy
 * clears.
 */
package com.pritelor.deepmaps.view.detail

import android.content.res.ColorStateList
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.engine.Engine
import com.prisaza.dm.android.mapsdk.MapView
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.config.CONFIG
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.analytics.TapMapFromDetailsTrackEvent
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.setLevelIfDifferent
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.screen.map.MapComponent
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.VenueCategory
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.view.FavoriteView

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Acts both as the DetailMapView that the presenter drives and as a lifecycle observer of the
 * details screen.
 */
class DetailMapViewSection(sectionInfo: Cursor,
                           detailsView: DetailsView,
                           dataObject: DataObject) : DetailsSectionImpl(sectionInfo, detailsView, dataObject),
        DetailMapView,
        LifeCycleObserver {

    /**
     * These lateinit fields are assigned only in initView, so touching any of them before initView
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: DetailMapViewPresenter
    private lateinit var mapView: MapView
    private lateinit var emptyView: DeepMapEmptyView
    private lateinit var ivNavigate: FloatingActionButton
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase

    private lateinit var deepMapScreenComponent: DeepMapScreenComponent
    private lateinit var config: DeepMapConfig

    /**
     * Holds the empty-view button subscription and one subscription per load call, so repeated
     * retries add entries until onDestroy clears them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * BehaviorSubject replays its latest value to a new subscriber, so a value pushed before a
     * subscription is made is still delivered once.
     */
    private val showLoading = BehaviorSubject.create<DetailVenueViewModel>()
    private val findMe = BehaviorSubject.create<FindMeViewModel>()
    private val navigate = BehaviorSubject.create<NavigationViewModel>()

    /**
     * Each read builds a new Observable that hands values to subscribers on the io scheduler
     * rather than on the emitting thread.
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

    override fun initView(viewGroup: ViewGroup): View {

        val mapCreatorName = DeepMapMapCreator::class.java.name
        // The map creator is looked up in MapComponent's registry under DeepMapMapCreator's class
        // name and cast; a missing entry or one of another type makes the cast throw.
        deepMapScreenComponent = (Product
                .getInstance()
                .getScreenComponent(MapComponent::class.java)
                .mapCreatorRegistry[mapCreatorName] as DeepMapMapCreator).component

        config = deepMapScreenComponent.config

        val analyticsComponent = Product.getInstance()
                .getAppComponent(AnalyticsComponent::class.java)

        analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase

        val view = LayoutInflater.from(context).inflate(R.layout.section_deep_map, viewGroup, false)


        buildVenueRow(view)

        mapView = view.findViewById(R.id.map)

        if (!config.showLogos()) {
            mapView.hideLogos()
        }

        emptyView = view.findViewById(R.id.ev_map)
        emptyView.initView(config, true)

        // The empty view's button retries by running a fresh venue lookup.
        compositeDisposable.add(emptyView.buttonObservable.subscribe {
            load()
        })

        val viewExpand = view.findViewById<View>(R.id.view_expand)
        // Tapping the expand area logs the tap, then opens the detail map path for the same data
        // object.
        viewExpand.setOnClickListener {
            analyticsTrackUseCase.track(TapMapFromDetailsTrackEvent(DataObjectInfo(dataObject)))
            ReplaceInfoUtil.post(Nav(deepMapScreenComponent.detailMapPath, dataObject), true)

        }


        ivNavigate = view.findViewById(R.id.iv_navigate)
        ivNavigate.imageTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_icon_color))
        ivNavigate.backgroundTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_venue_info_view_background_color))
        // Opens the same detail map path as the expand area, but with the NAVIGATE flag set to
        // true in the query arguments.
        ivNavigate.setOnClickListener {

            val nav = Nav(deepMapScreenComponent.detailMapPath, dataObject)

            val bundle = Bundle()
            bundle.putBoolean(DetailMapFragment.NAVIGATE, true)

            nav.setQueryByArgs(bundle)

            ReplaceInfoUtil.post(nav, true)
        }


        // The presenter must exist and have this view attached before bindIntents, and intents are
        // bound before load so the first lookup reaches a wired presenter.
        presenter = createPresenter()
        presenter.attachView(this)

        presenter.bindIntents(DetailState(true))

        load()

        return view
    }

    private fun buildVenueRow(view: View) {
        // A Venue shows itself in the row, and any other object shows the venue DataObjectUtil
        // derives from it.
        val venue: DataObject = if (mDataObject is Venue) {
            mDataObject
        } else {
            DataObjectUtil.getVenueFromObject(mDataObject)
        }

        val venueRow = view.findViewById<View>(R.id.venue_layout)

        // configure thumbnail
        val venueThumb = venueRow.findViewById<ImageView>(R.id.thumbnail)
        if (CONFIG.showVenueRowThumbnail()) {
            venueThumb.visibility = View.VISIBLE

            // Only a Venue can fall back to its category's picture when it has no picture URL of
            // its own.
            var venuePicUrl: String? = venue.picture_url()

            // try and get category pic as a fallback
            if (null == venuePicUrl && venue is Venue) {

                //  try get category picture
                val categoryRef = venue.venueCategoryRef()
                val venueCategory = VenueCategory(categoryRef)

                venuePicUrl = venueCategory.picture_url()
            }

            ImageUtil.PopulateImageView.with(venueThumb, venuePicUrl)
                    .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE))
                    .run()

        } else {
            venueThumb.visibility = View.GONE
        }

        // configure the title
        val title = venueRow.findViewById<TextView>(R.id.title)
        title.text = venue.name()

        // configure the subtitle
        val subtitle = venueRow.findViewById<TextView>(R.id.subtitle)
        // The subtitle view is hidden when the subtitle is null or empty.
        if (venue.subtitle() != null && venue.subtitle().isNotEmpty()) {
            subtitle.text = venue.subtitle()
        } else {
            subtitle.visibility = View.GONE
        }

        // favorite
        val fav = venueRow.findViewById<FavoriteView>(R.id.favorite)

        // mActivity is read through get(), and when it returns null the favorite view is left
        // uninitialized.
        val activity = mActivity.get()
        activity?.let { fav.initFavoriteViewWith(venue, "", activity, CONFIG.enableFavoriteSeparatorForType("venue")) }

        // go to venue on click
        if (mDataObject !is Venue) {
            venueRow.setOnClickListener {
                when (mDataObject) {
                    is Index -> ReplaceInfoUtil.post(Nav(venue))

                    else -> ReplaceInfoUtil.post(venue)
                }
            }
        }

        venueRow.setPadding(0, 0, 0, 0)
    }

    /**
     * The venue lookup runs on the io scheduler. Its result is pushed into showLoading, which
     * feeds loadingIntent for the presenter. This is called from initView and again from the
     * empty view's button.
     */
    private fun load() {
        // The venue lookup runs on the io scheduler, and its serial is wrapped in a
        // DetailVenueViewModel with false before it is pushed to showLoading.
        compositeDisposable.add(
                Single.create<Venue> { emitter ->
                    val venue = DataObjectUtil.getVenueFromObject(mDataObject)
                    emitter.onSuccess(venue)
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe { venue ->
                            showLoading.onNext(DetailVenueViewModel(venue.serial, false))
                        }
        )
    }


    /**
     * Checks run in order, so loading wins over data and data wins over error; a state with none
     * of the three changes nothing.
     */
    override fun render(state: DetailState) {
        when {
            state.loading -> renderLoading()
            null != state.data -> renderDeepMap(state.data!!)
            null != state.error -> renderError(state.error!!)
        }
    }

    private fun hideButtons() {
        ivNavigate.hide()
    }

    /**
     * Hiding is unconditional, while showing also needs navigation to be enabled in the config.
     */
    private fun showButtons() {
        if (config.navigationEnabled()) {
            ivNavigate.show()
        }
    }

    private fun renderLoading() {
        mapView.visibility = View.GONE
        emptyView.setLoading()
        hideButtons()
    }

    /**
     * The ready delegate is set before setData so configMap runs once the map is ready, and it
     * also runs at once when the engine is already started, so it can run twice for one state.
     */
    private fun renderDeepMap(data: DetailDataViewModel) {

        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
        showButtons()

        mapView.setReadyDelegate {
            configMap(data)
        }

        // With reload false the map keeps its current data and only configMap's selection,
        // highlight and location steps apply.
        if (data.reload) {
            mapView.setData(data.map)
        }

        if (Engine.getInstance().isStarted) {
            configMap(data)
        }
    }

    /**
     * Applies one DetailDataViewModel to the map: 3D mode on reload, then optional pan and select,
     * then venue highlights, then the user-location dot.
     */
    private fun configMap(data: DetailDataViewModel) {

        if (data.reload) {
            mapView.set3DMode(config.enable3DMode(), false)
        }

        if (data.pan) {
            val originalSerial = data.originalSerial
            // The original serial is mapped to a feature id, and when no feature is found nothing
            // is selected, moved or leveled.
            val fid = mapView.locator.getFeatureIdByOriginalSerial(originalSerial)
            val feature = mapView.locator.getFeatureById(fid)
            if (feature != null) {
                mapView.selectFeatureWithId(fid)
                mapView.moveToFeature(fid, false)

                // The feature's level attribute is parsed as an Int, and a missing attribute falls
                // back to level 0; for example "2" moves the map to level 2.
                val level: Int? = feature.attributes["level"]?.toInt()

                mapView.setLevelIfDifferent(level ?: 0)
            }
        }

        val venueHighlightViewModel = data.venueHighlightViewModel
        if (venueHighlightViewModel != null) {
            // Highlights change only when draw is set; favorite venues are highlighted and all
            // others in the list are unhighlighted.
            if (venueHighlightViewModel.draw) {
                for (venue in venueHighlightViewModel.venues) {
                    if (venue.favorite) {
                        mapView.highlightFeatureWithOriginalSerial(venue.original_serial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(venue.original_serial)
                    }
                }
            }
        }

        val location = data.location
        if (location != null) {
            if (location.location != null) {
                mapView.updateLocation(location.location)
                // The dot is hidden only when the location carries a level that differs from the
                // map's current one; for example location level 1 while the map shows 0 gives
                // false, and a null level gives true.
                val shouldShowLocation = if (location.level != null && location.level != mapView.level) {
                    false
                } else true
                mapView.showUserLocation(shouldShowLocation)
            } else if (location.error != null) {
                mapView.showUserLocation(false)
            }
        } else {
            mapView.showUserLocation(false)
        }

        // With no location at all, a find-me request with false is emitted, but only when find-me
        // is enabled.
        if (data.location == null) {
            if (config.findMeEnabled()) {
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    /**
     * Shows the error in the empty view and hides both the map and the navigate button.
     */
    private fun renderError(error: Throwable) {
        emptyView.setError(error)
        mapView.visibility = View.GONE
        hideButtons()
    }

    /**
     * The presenter gets the map, venue, navigation and find-me use cases from the screen
     * component's app component, plus the shared config.
     */
    private fun createPresenter(): DetailMapViewPresenter = DefaultDetailMapViewPresenter(
            deepMapScreenComponent.appComponent.loadMapFromVenueUseCase,
            deepMapScreenComponent.appComponent.loadVenueUseCase,
            deepMapScreenComponent.appComponent.navigationUseCase,
            deepMapScreenComponent.appComponent.findMeUseCase,
            config
    )

    /**
     * clear disposes every collected subscription but leaves the container usable, so a later add
     * still works.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
    }

    /**
     * The remaining lifecycle hooks do nothing, and onBackPress returns false so this section
     * never consumes the back press.
     */
    override fun onSave(bundle: Bundle?) {
    }

    override fun onBackPress(): Boolean = false

    override fun onCreate(bundle: Bundle?) {
    }

    override fun onRestore(bundle: Bundle?) {
    }

    override fun onRestart() {
    }
}
