/*
 * Shows a searchable list of venues for one map region and returns the chosen venue, or the
 * current location, to the calling activity as a RESULT_OK intent. The fragment acts as its own
 * view. It pushes a region request through loadingIntent and the search text through filterIntent,
 * and the presenter answers by calling render with a VenueSelectViewState. render then shows a
 * loading, list or error state by switching between the RecyclerView and an EmptyView. The last
 * rendered state is kept so it can be saved and handed back to bindIntents when the fragment is
 * rebuilt.
 */
package com.pritelor.deepmaps.view.venue

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.VenueFilterViewModel
import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.screen.map.MapComponent
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.selbero.azimov.model.Theme
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Implements VenueSelectView itself, so createView returns this and the presenter talks to the
 * fragment directly.
 */
class VenueSelectFragment : MVPAzimovFragmentImpl<VenueSelectView, VenueSelectPresenter>(),
    VenueSelectView {

    /**
     * Holds the search-bar subscription; onDestroyView clears it, and it can be reused when the
     * view is created again.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Carries region load requests from load(); as a BehaviorSubject it also replays the latest
     * request to a subscriber that arrives later.
     */
    private val showLoading = BehaviorSubject.create<MapRegionViewModel>()

    /**
     * Delivered on the io scheduler, so the presenter handles load requests off the main thread.
     */
    override val loadingIntent: Observable<MapRegionViewModel>
        get() = showLoading.observeOn(Schedulers.io())

    /**
     * Filled from the search bar; a relay has no complete or error event, and it replays the
     * latest filter to new subscribers.
     */
    private val filter = BehaviorRelay.create<VenueFilterViewModel>()

    override val filterIntent: Observable<VenueFilterViewModel>
        get() = filter.observeOn(Schedulers.io())

    lateinit var emptyView: EmptyView
    lateinit var searchBar: EditText
    lateinit var adapter: VenueSelectAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * Last state passed to render; it is null until render first runs and is saved as-is in
     * onSaveInstanceState.
     */
    private var currentState: VenueSelectViewState? = null
    private lateinit var deepMapScreenComponent: DeepMapScreenComponent
    private lateinit var config: DeepMapConfig

    /**
     * Resolves the screen component and config before super.onCreate, so they are set when
     * createPresenter and buildEmptyView read them later. The cast throws if the registry entry
     * under DeepMapMapCreator's name is missing or of another type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val mapComponent = Product.getInstance().getScreenComponent<MapComponent>(MapComponent::class.java)
        val mapCreator = mapComponent.mapCreatorRegistry.get(DeepMapMapCreator::class.java.name)
        deepMapScreenComponent = (mapCreator as DeepMapMapCreator).component
        config = deepMapScreenComponent.config
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_venue_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Support ActionBar DisplayHome option
        (activity as? NavActivity)?.let {
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        view.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_background_color))
        recyclerView = view.findViewById(R.id.rv_venue_list)
        searchBar = view.findViewById(R.id.et_filter_text)
        emptyView = view.findViewById(R.id.empty_view)
        buildEmptyView()

        // Search text is mapped to a filter model and pushed into the relay. debounce keeps only
        // the last change in a 10 ms burst, and textChanges also emits the current text on
        // subscribe.
        compositeDisposable.add(RxTextView.textChanges(searchBar)
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { VenueFilterViewModel(filterText = it.toString()) }
                .subscribe(filter))

        activity?.let { activity ->
            val isTo = nav?.getQueryBoolean(IS_TO, false)?: false

            // The adapter gets the inverse of isTo; when isTo is false, the click handler treats
            // row 0 as the current-location entry.
            adapter = VenueSelectAdapter(activity, ArrayList(),!isTo)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(activity)

            adapter.venueSelectListener = object : VenueSelectAdapter.VenueSelectListener {
                override fun onItemClick(view: View, position: Int) {
                    val intent = Intent()

                    // Example: with isTo false, tapping row 0 returns IS_CURRENT_LOC true and no
                    // venue extras, while tapping row 2 returns that item's serial and name with
                    // IS_CURRENT_LOC false.
                    if (!isTo && position == 0) {
                        intent.putExtra(IS_TO, isTo)
                        intent.putExtra(IS_CURRENT_LOC, true)
                    } else {
                        val item = adapter.getItem(position)
                        intent.putExtra(ORIGINAL_SERIAL, item.original_serial)
                        intent.putExtra(NAME, item.name)
                        intent.putExtra(IS_TO, isTo)
                        intent.putExtra(IS_CURRENT_LOC, false)
                    }

                    // The keyboard is hidden before the activity finishes, while the search bar
                    // still has its window token.
                    val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.hideSoftInputFromWindow(searchBar.windowToken, 0)

                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }

                // An empty filter result is passed as a plain Exception, so renderError picks
                // NO_RESULTS_STATE rather than the generic error.
                override fun onFilterSizeChange(size: Int) {
                    if (size == 0) {
                        renderError(Exception("No search result"))
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        emptyView.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves like back; the call still falls through to super and returns
            // its result.
            android.R.id.home -> activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // region Presenter

    override fun createPresenter(): VenueSelectPresenter {
        // Reads deepMapScreenComponent, so it depends on onCreate having set it.
        return DefaultVenueSelectPresenter(deepMapScreenComponent.appComponent.venueSelectorUseCase)
    }

    override fun createView(): VenueSelectView {
        return this
    }

    /**
     * The local currentState shadows the field. A restored state is reused; otherwise
     * VenueSelectViewState(true) is built. bindIntents runs first so the presenter is wired before
     * load pushes a region request, which happens only when the state is loading.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val currentState = savedInstanceState?.getParcelable<VenueSelectViewState>(CURRENT_STATE) ?: VenueSelectViewState(true)
        presenter.bindIntents(currentState)
        if (currentState.loading) {
            load()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // currentState can be null if render never ran; restoring then finds nothing and
        // onActivityCreated falls back to a new state.
        outState.putParcelable(CURRENT_STATE, currentState)
        super.onSaveInstanceState(outState)
    }

    override fun render(state: VenueSelectViewState) {
        currentState = state
        val venueListViewModel = state.data
        val error = state.error

        // Branches are checked in order, so loading wins over data and data wins over error; a
        // state with none of them leaves the screen unchanged.
        when {
            state.loading -> renderLoading()
            venueListViewModel != null -> renderVenueList(venueListViewModel)
            error != null -> renderError(error)
        }
    }

    // endregion


    private fun load() {
        // Without nav nothing is emitted; a missing MAP_REGION_ID query gives region id 0.
        nav?.let {
            val mapRegionId = it.getQueryLong(MAP_REGION_ID, 0)
            showLoading.onNext(MapRegionViewModel(mapRegionId))
        }
    }

    private fun renderLoading() {
        // 1 is the empty view's loading state
        emptyView.setState(EmptyView.STATE_LOADING)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun renderVenueList(venueListViewModel: VenueSelectViewModel) {
        val filter = venueListViewModel.filter
        // A null list skips the update entirely, so a new filter alone does not re-filter the old
        // data; a null filter is applied as an empty string.
        venueListViewModel.venueList?.let {
            adapter.setData(it)
            adapter.filter.filter(filter ?: "")
        }
    }

    /**
     * Public because the adapter listener calls it for empty filter results, as well as render for
     * state errors.
     */
    fun renderError(error: Throwable) {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        // 0 is the generic error state
        val errorState = if (error is IllegalArgumentException) {
            EmptyView.STATE_GENERIC_ERROR
        } else {
            NO_RESULTS_STATE
        }

        emptyView.setState(errorState)
    }

    private fun buildEmptyView() {
        // The two builders register the no-results and generic states on emptyView, each with its
        // picture, title and subtitle from config, so setState can later switch between them.
        if (context == null) return

        EmptyView.Builder
                .with(emptyView)
                .state(NO_RESULTS_STATE)
                .picture(R.drawable.deepmaps_empty_state_venue_search_no_results)
                .title(config.emptyStateNoVenuesFoundTitle())
                .subtitle(config.emptyStateNoVenuesFoundBody())
                .build()

        // The generic state shows the generic title and body.
        EmptyView.Builder
                .with(emptyView)
                .state(EmptyView.STATE_GENERIC_ERROR)
                .picture(R.drawable.deepmaps_empty_state_tech_fault)
                .title(config.emptyStateGenericTitle())
                .subtitle(config.emptyStateGenericBody())
                .build()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * MAP_REGION_ID and IS_TO are read from nav queries, and ORIGINAL_SERIAL, NAME, IS_TO and
     * IS_CURRENT_LOC are the extras of the result intent.
     */
    companion object {
        private const val CURRENT_STATE = "current_state"
        const val MAP_REGION_ID = "map_region_id"
        const val ORIGINAL_SERIAL = "original_serial"
        const val NAME = "name"
        const val IS_TO = "is_to"
        const val IS_CURRENT_LOC = "is_current_loc"
        /**
         * Custom EmptyView state id registered in buildEmptyView and selected by renderError.
         */
        const val NO_RESULTS_STATE = 123
    }
}
