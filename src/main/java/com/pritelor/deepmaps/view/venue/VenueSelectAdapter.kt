/*
 * A RecyclerView adapter that lists venues as rows, optionally under one header row showing a
 * current-location label and a result count. It keeps two lists. The full list `data` is replaced
 * by setData. The shown list `filteredDataList` is filled only when the text Filter publishes its
 * results. Binding, counting and getItem read only the shown list, so new data does not appear as
 * rows until the filter runs again. Clicks and the size of each new filter result go to the
 * optional VenueSelectListener.
 */
package com.pritelor.deepmaps.view.venue

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.deepmaps.DefaultDeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.data.venue.VenueObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ImageUtil

/**
 * The `data` list is mutated in place by setData. When `showHeader` is true, one extra row sits at
 * position 0 and every venue row is shifted down by one.
 */
class VenueSelectAdapter(private val context: Context, internal val data: MutableList<VenueObject>,
                                  private val showHeader: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    var venueSelectListener: VenueSelectListener? = null

    /**
     * Starts empty, so until the filter first publishes, only the header row (if any) is shown.
     */
    internal var filteredDataList: MutableList<VenueObject> = mutableListOf()

    private val config = DefaultDeepMapConfig()

    fun setData(data : List<VenueObject>) {
        // Compares the two lists element by element, so passing an equal list skips both the copy
        // and the refresh.
        if (this.data != data) {
            // Locks on the same list object that performFiltering copies under, so a filter pass
            // sees either the old contents or the new ones, never a half-cleared list.
            synchronized(this.data) {
                this.data.clear()
                this.data.addAll(data)
            }
            // This refresh still renders the previous filter result, because filteredDataList is
            // not touched here.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.venue_select_header_item, parent, false))
                TYPE_ITEM -> ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.venue_select_list_item, parent, false))
                else -> {
                    // getItemViewType returns only TYPE_HEADER or TYPE_ITEM.
                    throw IllegalStateException("Unknown viewType")
                }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val item = getItem(position)

                holder.title.text = item.name
                holder.subtitle.text = item.subtitle

                ImageUtil.PopulateImageView.with(holder.imageView, item.imageUrl)
                        .placeholder(com.selbero.azimov.R.drawable.placeholder_generic_venue)
                        .run()
            }

            is HeaderViewHolder -> {
                holder.title.text = config.venueSelectCurrentLocationPlaceholder()
                // Uses the filtered size as both the plural quantity and the format argument, so 3
                // matches selects the plural form for 3.
                holder.count.text = context.resources.getQuantityString(
                        R.plurals.deepmaps_venue_select_results_count, filteredDataList.size,
                        filteredDataList.size)
            }
        }
    }

    /**
     * For example, 5 filtered venues with the header enabled gives 6 rows.
     */
    override fun getItemCount(): Int = filteredDataList.size + if (showHeader) 1 else 0

    /**
     * Removes the header offset, so with the header enabled, position 1 maps to index 0. Position
     * 0 is bound only as a header and never reaches this.
     */
    fun getItem(position: Int): VenueObject = filteredDataList[position - if (showHeader) 1 else 0]

    override fun getItemViewType(position: Int): Int = if (showHeader && position == 0) TYPE_HEADER else TYPE_ITEM

    /**
     * Created on the first getFilter call and reused after that.
     */
    private val venueFilter: Filter by lazy {
        object : Filter() {
            /**
             * Runs on the Filter's worker thread and reads a copy of data taken under its lock, so
             * setData cannot change the list during this loop.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val query = constraint.toString()
                val tempList = mutableListOf<VenueObject>()
                val venues = synchronized(data) { data.toList() }

                // An empty query keeps every venue.
                if (query.isEmpty()) {
                    tempList.addAll(venues)
                } else {
                    venues.forEach {
                        // Case-insensitive substring match on name or subtitle, so the query
                        // "HALL" matches a subtitle of "Main hall".
                        if (it.name.lowercase().contains(query.lowercase()) ||
                                it.subtitle.lowercase().contains(query.lowercase())) {
                            tempList.add(it)
                        }
                    }
                }

                return FilterResults().apply { values = tempList }
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                filteredDataList.clear()
                // Keeps only VenueObject entries from the untyped result.
                filteredDataList.addAll((results.values as List<*>).filterIsInstance<VenueObject>())
                notifyDataSetChanged()
                // Reports the venue count without the header row.
                venueSelectListener?.onFilterSizeChange(filteredDataList.size)
            }
        }
    }

    override fun getFilter() : Filter = venueFilter

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.tv_title)

        val count: TextView = view.findViewById(R.id.tv_count)

        private val rlCurrentLoc: RelativeLayout = view.findViewById(R.id.rl_current_location)

        init {
            title.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_current_location_text_color))
            title.textSize = Theme.getDimensionSp("deepmaps_venue_select_current_loc_text_size",
                    R.dimen.deepmaps_venue_select_current_loc_text_size)

            count.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_select_view_count_text_color))
            count.textSize = Theme.getDimensionSp("deepmaps_venue_select_item_count_text_size",
                    R.dimen.deepmaps_venue_select_item_count_text_size)

            rlCurrentLoc.setOnClickListener {
                // With the header shown, this position is 0.
                venueSelectListener?.onItemClick(view, adapterPosition)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.tv_title)

        val subtitle: TextView = view.findViewById(R.id.tv_subtitle)

        val imageView: ImageView = view.findViewById(R.id.iv_icon)

        init {
            title.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_cell_title_text_color))
            title.textSize = Theme.getDimensionSp("deepmaps_venue_select_title_text_size",
                    R.dimen.deepmaps_venue_select_title_text_size)

            subtitle.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_cell_subtitle_text_color))
            subtitle.textSize = Theme.getDimensionSp("deepmaps_venue_select_subtitle_text_size",
                    R.dimen.deepmaps_venue_select_subtitle_text_size)

            view.setOnClickListener {
                // This position includes the header offset, so the listener should map it through
                // getItem rather than index `data` directly.
                venueSelectListener?.onItemClick(view, adapterPosition)
            }
        }
    }

    /**
     * Implemented by the owner of the adapter to receive row clicks and updates to the filtered
     * result size.
     */
    interface VenueSelectListener {
        fun onItemClick(view: View, position: Int)
        fun onFilterSizeChange(size: Int)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
