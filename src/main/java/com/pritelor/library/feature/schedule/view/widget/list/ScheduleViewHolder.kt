package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import com.pritelor.mvi.view.MviListViewHolder

/**
 * A schedule row. [onPartialBind] gets the diff payloads of a changed row; by default it binds
 * the whole row.
 */
abstract class ScheduleViewHolder<T>(itemView: View) : MviListViewHolder<T>(itemView) {
    /**
     * Payloads are ignored here; subclasses override to bind only what changed.
     */
    open fun onPartialBind(vm: T, payloads: List<Any>) = onBind(vm)
}
