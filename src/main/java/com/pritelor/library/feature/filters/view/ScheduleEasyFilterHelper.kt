package com.pritelor.library.feature.filters.view

import android.content.Context
import android.view.View
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.filters.domain.FilterTrackEvent
import com.pritelor.library.feature.filters.domain.ScheduleEasyFilters
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.google.android.material.chip.Chip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class ScheduleEasyFilterHelper(
    override val buttonView: Chip,
    registry: FilterRegistry,
    theme: FilterTheme,
    private val easyFilterType: String,
    private val easyFilterLabel: String,
    val context: Context
) : FilterHelper(buttonView, registry, theme) {

    /**
     * This default implementation ignores every event, so toggles send no analytics unless a
     * subclass overrides it.
     */
    val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        object: AnalyticsTrackUseCase{
            override fun track(trackEvent: TrackEvent) {
            }
        }
    }

    override fun doUpdate(filterId: String?)  {
        // Clearing first stops the previous id's value stream from setting isChecked after a
        // rebind.
        disposables.clear()
        buttonView.text = easyFilterLabel
        if (filterId != null) {
            buttonView.setOnClickListener(getFilterOnClickListener(filterId))
            /** Check the chip when the easy filter type is among the current values. **/
            val filterUseCase = registry.getUseCase(filterId)
            if (filterUseCase != null) {
                // The chip's checked state follows every later emission, so it stays in step with
                // value changes made elsewhere.
                disposables.add(filterUseCase.allValues()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { filterValues ->
                        val foundFilterIdForEasyFilter = filterUseCase.filters.indexOfFirst { it is ScheduleEasyFilters }
                        // This takes the value list at the position of the first
                        // ScheduleEasyFilters filter; the cast assumes that entry is a List.
                        buttonView.isChecked = easyFilterType in (filterValues[foundFilterIdForEasyFilter] as List<*>)
                    })
            }
        } else {
            // Without a filter the chip toggles nothing and shows unchecked.
            buttonView.setOnClickListener(null)
            buttonView.isChecked = false
        }
    }

    override fun getFilterOnClickListener(filterId: String): View.OnClickListener = View.OnClickListener { _ ->
        val filterUseCase = registry.getUseCase(filterId)
        if (filterUseCase != null) {
            // firstOrError reads the current values once, so storing the toggled values does not
            // trigger another toggle.
            disposables.add(filterUseCase.allValues()
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { values: List<Any> ->
                    /** Copy the values and update the entry at the index of the [ScheduleEasyFilters] filter. **/
                    val newValues = values.toMutableList()
                    /** Toggle the easy filter type: add it if absent, otherwise remove it. **/
                    val foundFilterIdForEasyFilter = filterUseCase.filters.indexOfFirst { it is ScheduleEasyFilters }
                    // If the entry at that index is not a list, the cast gives null and the click
                    // changes nothing.
                    val modifiedValues = (values[foundFilterIdForEasyFilter] as? List<String>)?.toMutableList()
                    if (newValues != null && modifiedValues != null) {
                        // A type present in the list is removed, and an absent one is added. For
                        // example, ["a"] with type "b" becomes ["a","b"], and a second click
                        // restores ["a"].
                        val togglingEnabled = !modifiedValues.contains(easyFilterType)
                        if (togglingEnabled) modifiedValues.add(easyFilterType)
                        else modifiedValues.remove(easyFilterType)
                        // Only the easy-filter entry is replaced; every other filter keeps its
                        // value at the same index.
                        newValues[foundFilterIdForEasyFilter] = modifiedValues
                        /** Store the updated values in the use case **/
                        val listOfValues = arrayListOf<FilterValue>().apply {
                            (0 until newValues.size).forEach { idx ->
                                add(
                                    FilterValue(
                                        filterUseCase.filters[idx].name,
                                        newValues[idx]
                                    )
                                )
                            }
                        }
                        // Values are paired with filter names by index, so newValues and filters must
                        // have the same order and length.
                        filterUseCase.storeValues(listOfValues)
                        /** Track metrics as needed **/
                        analyticsTrackUseCase.track(buildTrackEvent(togglingEnabled))
                    }
                })
        }
    }

    /**
     * Builds the analytics event for toggling this easy filter.
     * @param beingEnabled - Whether the filter is being turned "On" or "Off".
     */
    protected open fun buildTrackEvent(beingEnabled: Boolean) =
        FilterTrackEvent(
            "Easy",
            easyFilterLabel,
            "Filter Bar",
            if (beingEnabled) "Enabled" else "Disabled"
        )

    companion object {
        const val TAG = "ScheduleEasyFilterHelper"
    }
}
