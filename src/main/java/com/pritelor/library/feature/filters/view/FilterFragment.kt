/*
 * Builds the filters screen in code. It reads the filter id from the Nav argument, subscribes to
 * the factory's rows for that id and redraws the whole list on each emission. A check box click
 * goes back to the factory's toggle, which stores the values; the new rows then arrive through the
 * same subscription, which lasts from onCreateView to onDestroyView.
 */
package com.pritelor.library.feature.filters.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.selbero.azimov.pojo.Nav
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The filters screen ("/filters?filter_id=ID"): the values of each filter of ID, one check box
 * each; checking or unchecking one stores the filter's values.
 */
open class FilterFragment : Fragment() {
    private var rows: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val filterId = (arguments?.getSerializable(Nav.NAVIGATION) as? Nav)
            ?.getQueryString(FiltersScreenComponent.QUERY_IDENTIFIER) ?: ""
        val factory = Product.getInstance().getScreenComponent(FiltersScreenComponent::class.java).filterViewModelFactory
        // Rows are observed on the main thread because the callback changes views; each emission
        // clears and rebuilds the list, so every box's checked state comes from the stored values.
        rows = factory.rows(filterId).observeOn(AndroidSchedulers.mainThread()).subscribe { models ->
            list.removeAllViews()
            // A header goes before the first row and wherever filterIndex differs from the row
            // before; for example, indexes 0, 0, 1 give headers before rows one and three.
            models.forEachIndexed { index, row ->
                if (index == 0 || models[index - 1].filterIndex != row.filterIndex) {
                    list.addView(TextView(list.context).apply { text = row.filterName })
                }
                list.addView(CheckBox(list.context).apply {
                    text = row.value
                    isChecked = row.chosen
                    // The click sets no state itself: toggle stores the values, the use case
                    // emits, and the list is rebuilt from them.
                    setOnClickListener { factory.toggle(filterId, row) }
                })
            }
        }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onDestroyView() {
        // Disposing here stops later emissions from touching the views of a destroyed layout.
        rows?.dispose()
        super.onDestroyView()
    }
}
