package com.pritelor.mvi.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one view model.
 */
abstract class MviListViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Called for each item shown in this row, again whenever the row is reused.
     */
    abstract fun onBind(item: T)
}
