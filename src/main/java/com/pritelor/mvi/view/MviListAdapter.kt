package com.pritelor.mvi.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable

/**
 * A list adapter over view models; a new list replaces [items] through a diff, so only the rows
 * that changed are rebound.
 */
abstract class MviListAdapter<T> : RecyclerView.Adapter<MviListViewHolder<T>>() {

    var items: List<T> = emptyList()
        /**
         * Renamed on the JVM so the property setter does not clash with setItems(List) below.
         */
        @JvmName("replaceItems") set

    override fun getItemCount(): Int = items.size

    /** Diffs and applies [list] on the calling (main) thread. */
    open fun setItems(list: List<T>): Completable = Completable.fromAction {
        // The diff runs before items is replaced: it needs the old list, and dispatching must see
        // the new count.
        val diff = DiffUtil.calculateDiff(getDiffCallBack(items, list))
        items = list
        diff.dispatchUpdatesTo(this)
    }

    open fun getDiffCallBack(oldList: List<T>, newList: List<T>): DiffUtil.Callback =
        DiffCallback(oldList, newList)

    /** Compares the items by equality. */
    open class DiffCallback<T>(val oldList: List<T>, val newList: List<T>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        // Same test as contents: an item whose fields change is dispatched as a removal and an
        // insertion, not a change.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
