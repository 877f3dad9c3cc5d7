/*
 * Shows an Android panel above a map with two modes: route planning (origin and destination
 * fields, a navigate button, a time and distance estimate) and step-by-step navigation (a pager of
 * direction steps with arrows and a position label). The host calls initView once before anything
 * else, then pushes NavigationViewModel values through setMapInfo, which draws the route through
 * NavigationMapView and picks the mode from the model's state. User actions never change the shown
 * mode directly; they are emitted as new NavigationViewModel values on navigationUpdateObservable,
 * and field taps go out on showVenuePickerObservable. The stored navigationViewModel carries the
 * current endpoints into those emitted models.
 */
package com.pritelor.deepmaps.view.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory
import com.pritelor.deepmaps.view.venue.VenueSelectFragment
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.datatypes.Point
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Log

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class NavigationView : RelativeLayout {
    /**
     * Last model shown. It is null until a model is shown and again after cancelNavigation.
     * backPressed and venueSelected read it to keep the untouched endpoint, and
     * showNavigationPhase compares against it to decide whether to rebuild the pager. It is public
     * and writable, so outside writes change both behaviours.
     */
    var navigationViewModel: NavigationViewModel? = null

    /**
     * Emits true when the destination field is tapped and false for the origin field. Being a
     * PublishSubject, it delivers nothing to subscribers that attach after a tap.
     */
    private val showVenuePicker: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Single outlet for every user-driven model change: quit, back, start, page change and venue
     * selection.
     */
    private val navigationUpdateListener: PublishSubject<NavigationViewModel> = PublishSubject.create()

    /**
     * These three are set only in initView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navigationMapView: NavigationMapView
    private lateinit var navigationDirectionFactory: NavigationDirectionFactory
    private lateinit var config: DeepMapConfig

    // Layouts
    private lateinit var rlPlanningArea: RelativeLayout
    private lateinit var rlNavigationArea: RelativeLayout

    // Do planning path
    private lateinit var etFrom: EditText
    private lateinit var etTo: EditText
    private lateinit var tvStart: TextView
    private lateinit var tvInfo: TextView
    private lateinit var ivTime: ImageView

    // Do navigation path
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var ivPreviousStep: ImageView
    private lateinit var ivNextStep: ImageView
    private lateinit var vpDirections: WrapContentHeightViewPager
    private lateinit var tvStepIndicator: TextView

    /**
     * None of the constructors inflate the layout or look up child views; all of that happens in
     * initView.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Initializes the view
     *
     * @param navigationMapView         the navigation map view
     * @param navigationDirectionFactory the navigation direction factory
     */
    fun initView(navigationMapView: NavigationMapView, navigationDirectionFactory: NavigationDirectionFactory, config: DeepMapConfig, lockTo: Boolean = false) {
        // Stored before any other work so that later calls such as calculateRouteDetails and the
        // pager adapter can use the config and the factory.
        this.config = config
        this.navigationDirectionFactory = navigationDirectionFactory
        this.navigationMapView = navigationMapView

        // Inflate the view
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this, true)
        val topBar = findViewById<RelativeLayout>(R.id.rl_top_bar)
        topBar.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_navigation_view_navigation_bar_color))

        rlPlanningArea = findViewById(R.id.rl_planning_layout)
        rlPlanningArea.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_navigation_view_background_color))

        rlNavigationArea = findViewById(R.id.rl_navigation_layout)
        rlNavigationArea.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_navigation_view_background_color))

        etFrom = findViewById(R.id.et_start)
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button whose
        // click requests the venue picker instead of accepting typed text.
        etFrom.inputType = InputType.TYPE_NULL
        etFrom.setOnClickListener { showVenuePicker.onNext(false) }
        etFrom.setTextSize(Theme.getDimensionSp("deepmaps_navigation_view_text_size", R.dimen.deepmaps_navigation_view_text_size))
        etFrom.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_location_button_text_color))
        etFrom.backgroundTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_navigation_view_location_button_separator_color))

        etTo = findViewById(R.id.et_end)
        etTo.inputType = InputType.TYPE_NULL
        etTo.setOnClickListener { showVenuePicker.onNext(true) }
        // With lockTo the destination field is disabled, so its click listener never fires and the
        // destination cannot be re-picked from this view.
        etTo.isEnabled = !lockTo
        etTo.setTextSize(Theme.getDimensionSp("deepmaps_navigation_view_text_size", R.dimen.deepmaps_navigation_view_text_size))
        etTo.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_location_button_text_color))
        etTo.backgroundTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.deepmaps_navigation_view_location_button_separator_color))

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_navigation_bar_text_color))

        tvInfo = findViewById(R.id.tv_time_details)
        tvInfo.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_estimation_label_text_color))

        tvStart = findViewById(R.id.tv_start_button)
        tvStart.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_navigate_button_text_color_normal))

        vpDirections = findViewById(R.id.vp_navigate_view)

        ivBack = findViewById(R.id.iv_back_button)
        ivBack.setOnClickListener { backPressed() }
        ivBack.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_button_tint_color))

        ivPreviousStep = findViewById(R.id.iv_previous_step)
        ivNextStep = findViewById(R.id.iv_next_step)

        tvStepIndicator = findViewById(R.id.tv_step_indicator)
        tvStepIndicator.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_direction_steps_text_color))
        tvStepIndicator.setTextSize(Theme.getDimensionSp("deepmaps_navigation_step_indicator_text_size", R.dimen.deepmaps_navigation_step_indicator_text_size))

        val ivQuit = findViewById<ImageView>(R.id.iv_close)
        ivQuit.setOnClickListener {
            // Quitting only emits a CANCEL model with no endpoints. The view stays visible until
            // cancelNavigation is called.
            navigationUpdateListener.onNext(NavigationViewModel(state = NavigationState.CANCEL))
        }
        ivQuit.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_button_tint_color))

        ivTime = findViewById(R.id.iv_time)
        ivTime.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_clock_tint_color))

        val ivFrom = findViewById<ImageView>(R.id.iv_start_icon)
        ivFrom.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_starting_location_tint_color))

        val ivTo = findViewById<ImageView>(R.id.iv_end_icon)
        ivTo.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_destination_tint_color))

        val navigationLine = findViewById<View>(R.id.navigation_line)
        navigationLine.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_navigation_view_route_path_color))
    }

    /**
     * Shows the requested `NavigationViewModel` information on the view
     *
     * @param navigationViewModel the navigation description
     */
    fun setMapInfo(navigationViewModel: NavigationViewModel) {
        // The route is drawn for every state, including CANCEL, before the branch. A null result
        // means there is no route to describe.
        val information: MapRouteInfo? = navigationMapView.drawRoute(navigationViewModel)
        visibility = VISIBLE

        // The click listener is replaced on each call, so the navigate button always starts from
        // the most recently supplied model.
        tvStart.setOnClickListener { startNavigation(navigationViewModel) }

        when (navigationViewModel.state) {
            NavigationState.PLANNING -> showPlanningPhase(navigationViewModel, information)
            // In NAVIGATE state with no route info, nothing beyond the draw call and the
            // visibility change happens, and the previous panel contents remain.
            NavigationState.NAVIGATE -> if (information != null) showNavigationPhase(navigationViewModel, information)
            NavigationState.CANCEL -> {
            }
            else -> Log.w(TAG, "Unexpected NavigationViewModel.NavigationState : ${navigationViewModel.state}")
        }
    }

    /**
     * Method to display the planning phase
     *
     * @param navigationViewModel the current navigation view model, does not matter if there is a route, just the start and end
     * @param mapRouteInfo the map route information if any
     */
    private fun showPlanningPhase(navigationViewModel: NavigationViewModel, mapRouteInfo: MapRouteInfo?) {
        // The planning phase always overwrites the stored model. The navigation phase replaces it
        // only when the incoming model differs.
        this.navigationViewModel = navigationViewModel
        rlPlanningArea.visibility = View.VISIBLE
        rlNavigationArea.visibility = View.INVISIBLE

        // Update the top bar
        tvTitle.text = context.resources.getString(R.string.deepmaps_navigation_view_title_directions)
        ivBack.visibility = View.GONE

        // Update the origin + destination buttons
        if (navigationViewModel.from != null && navigationViewModel.from?.location != null) {
            if (navigationViewModel.from?.isUserLoc == true && navigationViewModel.from?.title == null) {
                etFrom.setTypeface(etFrom.typeface, Typeface.BOLD_ITALIC)
                etFrom.setText(context.getText(R.string.deepmaps_navigation_view_current_location))
            } else {
                etFrom.setTypeface(etFrom.typeface, Typeface.BOLD)
                etFrom.setText(navigationViewModel.from?.title)
            }
        } else {
            etFrom.setTypeface(etFrom.typeface, Typeface.BOLD_ITALIC)
            etFrom.setText(context.getString(R.string.deepmaps_navigation_view_tap_to_edit))
        }

        // Same labelling rule as the origin, applied to the destination field.
        if (navigationViewModel.to != null && navigationViewModel.to?.location != null) {
            if (navigationViewModel.to?.isUserLoc == true && navigationViewModel.to?.title == null) {
                etTo.setTypeface(etTo.typeface, Typeface.BOLD_ITALIC)
                etTo.setText(context.getText(R.string.deepmaps_navigation_view_current_location))
            } else {
                etTo.setTypeface(etTo.typeface, Typeface.BOLD)
                etTo.setText(navigationViewModel.to?.title)
            }
        } else {
            etTo.setTypeface(etTo.typeface, Typeface.BOLD_ITALIC)
            etTo.setText(context.resources.getString(R.string.deepmaps_navigation_view_tap_to_edit))
        }

        // Enable the button only when there is both a start and an end location
        if (navigationViewModel.to != null && navigationViewModel.to?.location != null &&
                navigationViewModel.from != null && navigationViewModel.from?.location != null) {
            tvStart.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_navigate_button_text_color_normal))
            tvStart.isEnabled = true
        } else {
            tvStart.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_navigate_button_text_color_disabled))
            tvStart.isEnabled = false
        }

        // If we have a route, display the details
        if (mapRouteInfo != null) {
            // The estimate is filled only when drawRoute produced route info.
            calculateRouteDetails(mapRouteInfo)
        } else {
            // Clears any estimate left over from an earlier route and hides the clock icon.
            tvInfo.text = ""
            ivTime.visibility = View.GONE
        }

    }

    /**
     * Displays the map navigation phase
     *
     * @param navigationViewModel the navigation view model
     * @param mapRouteInfo the map view model
     */
    private fun showNavigationPhase(navigationViewModel: NavigationViewModel, mapRouteInfo: MapRouteInfo) {
        rlPlanningArea.visibility = View.INVISIBLE
        rlNavigationArea.visibility = View.VISIBLE

        tvTitle.text = context.resources.getString(R.string.deepmaps_navigation_view_title_navigate)
        ivBack.visibility = View.VISIBLE

        ivPreviousStep.visibility = View.VISIBLE
        ivNextStep.visibility = View.VISIBLE
        tvStepIndicator.visibility = View.VISIBLE

        // Renew the adapter if we do not have an navigation model or it is different from the current
        if (!navigationViewModel.compareTo(this.navigationViewModel)) {
            this.navigationViewModel = navigationViewModel
            val pagerAdapter = CustomPagerAdapter(mapRouteInfo)
            vpDirections.adapter = pagerAdapter
            vpDirections.setCurrentItem(navigationViewModel.selectedStep, false)

            // Add a listener to the Pager so we can move map center when item changes
            vpDirections.clearOnPageChangeListeners()
            vpDirections.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // A page selection, whether from a swipe or an arrow tap, emits a NAVIGATE
                    // model for that position with pan set. It uses the endpoints captured when
                    // this listener was built.
                    navigationUpdateListener.onNext(NavigationViewModel(
                            to = navigationViewModel.to,
                            from = navigationViewModel.from,
                            state = NavigationState.NAVIGATE,
                            selectedStep = position,
                            pan = true
                    ))
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // Set the navigation buttons
            ivPreviousStep.setOnClickListener {
                // Stops at the first page. The arrow still shows the disabled tint there but stays
                // clickable.
                if (vpDirections.currentItem > 0) vpDirections.setCurrentItem(vpDirections.currentItem - 1, true)
            }

            ivNextStep.setOnClickListener {
                val count = vpDirections.adapter?.count ?: 0
                // Stops at the last page. For example, with 4 pages, pressing next on item 3 does
                // nothing because 3 is not below 4 - 1. A missing adapter gives count 0, so
                // nothing moves.
                if (vpDirections.currentItem < count - 1) vpDirections.setCurrentItem(vpDirections.currentItem + 1, true)
            }
        }

        // The tints come from selectedStep, not from the pager position. With 5 parts, step 0 dims
        // the previous arrow and step 4 dims the next arrow.
        ivPreviousStep.setColorFilter(Theme.getColor(context, if (navigationViewModel.selectedStep == 0) R.color.deepmaps_navigation_view_direction_button_disabled_tint_color else R.color.deepmaps_navigation_view_direction_button_tint_color))
        ivNextStep.setColorFilter(Theme.getColor(context, if (navigationViewModel.selectedStep == mapRouteInfo.route.parts.size - 1) R.color.deepmaps_navigation_view_direction_button_disabled_tint_color else R.color.deepmaps_navigation_view_direction_button_tint_color))

        // Set the position text
        tvStepIndicator.text = context.resources.getString(R.string.deepmaps_navigation_view_position, (navigationViewModel.selectedStep + 1).toString(), mapRouteInfo.route.parts.size.toString())

        if (navigationViewModel.pan) {
            // selectedStep must be a valid index into parts or this throws. The camera then fits
            // the points of that single part.
            val routePart = mapRouteInfo.route.parts[navigationViewModel.selectedStep] as Route.Part
            val routePoints = routePart.routePoints
            navigationMapView.moveToLocationWithPoints(routePoints)
        }
    }

    /**
     * Fetch the observable for when a venue has to be picked
     *
     * @return the observable
     */
    fun showVenuePickerObservable(): Observable<Boolean> {
        // Returns the subject typed as Observable, so callers receive venue picker requests
        // through it.
        return showVenuePicker
    }

    /**
     * Fetch the observable for when then navigation model is updated
     *
     * @return the observable
     */
    val navigationUpdateObservable: Observable<NavigationViewModel> get() {
        // Returns the subject typed as Observable. Subscribers get every model change the user
        // triggers from this view.
        return navigationUpdateListener
    }

    /**
     * Cancels and clears the navigation traces and hides the view
     */
    fun cancelNavigation() {
        // Clearing the stored model means a later back or venue event carries no endpoints from
        // the old route. The view reappears on the next setMapInfo call.
        navigationViewModel = null
        visibility = GONE
    }

    /**
     * Generates an `NavigationViewModel` event for the back button
     */
    private fun backPressed() {
        // Back returns to planning with the stored endpoints and pan set. selectedStep is not
        // passed, so the model's default applies. If no model is stored, both endpoints are null.
        val navigationViewModel = NavigationViewModel(
                to = this.navigationViewModel?.to,
                from = this.navigationViewModel?.from,
                state = NavigationState.PLANNING,
                pan = true
        )

        navigationUpdateListener.onNext(navigationViewModel)
    }

    /**
     * Generates an `NavigationViewModel` event for the navigate button
     *
     * @param navigationViewModel the current navigation. The start and destination should not be null
     */
    private fun startNavigation(navigationViewModel: NavigationViewModel) {
        // Only null endpoints are checked here. Endpoints without a location are already blocked
        // because showPlanningPhase disables the button in that case.
        if (navigationViewModel.from == null || navigationViewModel.to == null) return

        // Navigation always begins at the first step, with panning so the camera moves to that
        // part.
        navigationUpdateListener.onNext(NavigationViewModel(
                to = navigationViewModel.to,
                from = navigationViewModel.from,
                state = NavigationState.NAVIGATE,
                selectedStep = 0,
                pan = true
        ))
    }

    /**
     * Calculate the `MapRouteInfo` details and inject into the view
     *
     * @param mapRouteInfo the route information
     */
    private fun calculateRouteDetails(mapRouteInfo: MapRouteInfo) {
        val length = mapRouteInfo.length
        // Time is length divided by the configured walking speed, bucketed at 60 and 3600. For
        // example, length 300 at speed 1.5 gives 200, which is in the minutes range: 200/60
        // truncates to "3". Length 7200 at speed 1 gives 7200, shown as "2" hours. Anything under
        // 60 uses the less-than-a-minute text.
        val time = length / config.averageWalkingSpeed()
        var detailsTime: String
        detailsTime = if (time < 60) {
            context.getString(R.string.deepmaps_navigation_view_route_details_less_than_min)
        } else if (time < 3600) {
            context.getString(R.string.deepmaps_navigation_view_route_details_minutes, (time / 60).toInt().toString())
        } else {
            context.getString(R.string.deepmaps_navigation_view_route_details_hours, (time / 3600).toInt().toString())
        }

        // The distance text comes from the direction factory, so its units and localisation are
        // decided there.
        val details: String = navigationDirectionFactory.getLocalizedDistanceForWeight(length)
        // Now inject
        tvInfo.text = context.getString(R.string.deepmaps_navigation_view_route_details, detailsTime, details)
        ivTime.visibility = View.VISIBLE
    }

    /**
     * Allows for external objects to inject a venue serial into the flow
     *
     * @param data the intent, should contain original_serial and is_to
     */
    fun venueSelected(data: Intent) {
        // A missing serial or name comes back null. The two booleans default to false when absent.
        val serial = data.getStringExtra(VenueSelectFragment.ORIGINAL_SERIAL)
        val title = data.getStringExtra(VenueSelectFragment.NAME)
        val isTo = data.getBooleanExtra(VenueSelectFragment.IS_TO,false)
        val isCurrentLoc = data.getBooleanExtra(VenueSelectFragment.IS_CURRENT_LOC,false)

        // Make a location and update the correct location
        val location : NavigationLocationViewModel = if (isCurrentLoc) {
            NavigationLocationViewModel(isUserLoc = true)
        } else {
            if (serial == null || title == null) return
            NavigationLocationViewModel(originalSerial = serial, title = title)
        }

        // Get the new model
        val model: NavigationViewModel =
                if (isTo) {
                    NavigationViewModel(to = location, from = navigationViewModel?.from, state = NavigationState.PLANNING)
                } else {
                    NavigationViewModel(to = navigationViewModel?.to, from = location, state = NavigationState.PLANNING)
                }

        // Now update
        navigationUpdateListener.onNext(model)
    }

    /**
     * Interface to be extended for adding map markers and paths
     */
    interface NavigationMapView {
        /**
         * Draw the path
         */
        fun drawRoute(navigationViewModel: NavigationViewModel) : MapRouteInfo?

        /**
         * Moves the camera to a specific location defined by points
         *
         * @param points the points that makes the region to move to
         */
        fun moveToLocationWithPoints(points: List<Point>)
    }

    /**
     * Custom pager adapter that shows the next/forward direction and handles the same
     * layout
     */
    inner class CustomPagerAdapter(private val mapRouteInfo: MapRouteInfo) : PagerAdapter() {

        /**
         * Pages are inflated on demand and added to the pager. The page view itself is returned as
         * the key, which isViewFromObject matches by identity.
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val view: View = LayoutInflater.from(context).inflate(R.layout.navigation_view_route_section_info, collection, false)
            val viewGroup = view as ViewGroup

            val text = viewGroup.findViewById<TextView>(R.id.tv_step_instructions)
            text.setTextColor(Theme.getColor(context, R.color.deepmaps_navigation_view_directions_text_color))
            text.setTextSize(Theme.getDimensionSp("navigation_directions_text_size", R.dimen.deepmaps_navigation_directions_text_size))

            val image = viewGroup.findViewById<ImageView>(R.id.iv_direction_icon)
            val factory = navigationDirectionFactory

            // Each route part must be a Route.Part or the cast throws. The same part supplies both
            // the text and the icon.
            text.text = factory.getDescriptionForRoutePart(mapRouteInfo.route.parts[position] as Route.Part)
            image.setImageResource(factory.getImageResourceForRoutePart(mapRouteInfo.route.parts[position] as Route.Part))
            image.setColorFilter(Theme.getColor(context, R.color.deepmaps_navigation_view_direction_image_tint_color))

            collection.addView(viewGroup)

            return viewGroup
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            // Removes the same view instantiateItem returned as the key.
            collection.removeView(view as View?)
        }

        override fun getCount(): Int {
            // One page per route part, matching the count used for the position label and the
            // next-arrow tint.
            return mapRouteInfo.route.parts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Pages have no titles, and an empty string is returned for every position.
            return ""
        }
    }

    companion object {
        /**
         * Tag used for the warning logged when setMapInfo receives a state outside PLANNING,
         * NAVIGATE and CANCEL.
         */
        const val TAG = "NavigationView"
    }
}
