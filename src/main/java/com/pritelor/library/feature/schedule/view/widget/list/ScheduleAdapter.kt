package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.Deque
import java.util.LinkedList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withContext

/**
 * Adapter backing all schedule UIs.
 */
open class ScheduleAdapter(
    protected val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    protected val config: ScheduleConfig,
    protected val actionViewRecycler: ActionViewRecycler,
    protected val actionModelOnClick: (ActionModel) -> Unit,
    protected val backgroundScope: CoroutineScope
) : MviListAdapter<ScheduleViewModel>() {

    protected open val dateFormatter: ScheduleDateFormatter =
        ScheduleDateFormatter(
            context = Controller.getContext(),
            defaultTimeZone = config.defaultTimeZone()
        )

    override fun getItemViewType(position: Int): Int {
        // The view type is keyed on the runtime class of the item, so each model class needs a
        // factory registered.
        return viewHolderFactoryRegistry.getViewType(
            kClass = items[position]::class
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ScheduleViewHolder<ScheduleViewModel> {
        return viewHolderFactoryRegistry
            .getFactory(viewType = viewType)
            .create(
                parent = parent,
                dateFormatter = dateFormatter,
                actionViewRecycler = actionViewRecycler,
                actionModelOnClick = actionModelOnClick,
                backgroundScope = backgroundScope,
            ) as ScheduleViewHolder<ScheduleViewModel>
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(
        holder: MviListViewHolder<ScheduleViewModel>,
        position: Int,
        payloads: List<Any>
    ) {
        // Partial binding is used only for schedule holders that received payloads. Every other
        // case falls back to a full bind.
        if (holder is ScheduleViewHolder<*> && payloads.isNotEmpty()) {
            (holder as ScheduleViewHolder<ScheduleViewModel>)
                .onPartialBind(vm = items[position], payloads = payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: MviListViewHolder<ScheduleViewModel>, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * Errors are swallowed, so the Completable always finishes once the update is applied or
     * skipped.
     */
    override fun setItems(list: List<ScheduleViewModel>): Completable {
        // Completes when all data is pushed to the UI, errors are ignored
        return setItems(
            list = list,
            positionModel = null
        )
        .onErrorComplete()
        .ignoreElement()
    }

    fun setItems(
        list: List<ScheduleViewModel>,
        positionModel: PositionDataViewModel?
    ): Maybe<PositionDataViewModel> {
        // rxMaybe completes empty when the update was skipped or no position was given.
        return rxMaybe {
            val request = DiffRequest(list = list)
            // The request is sent before awaiting. The response is true only when this list was
            // the one applied, and false when a newer list replaced it.
            diffActor.send(request)
            // Only emit the position once this update has been applied
            if (request.response.await()) positionModel else null
        }
            .onErrorComplete()
    }

    override fun getDiffCallBack(
        oldList: List<ScheduleViewModel>,
        newList: List<ScheduleViewModel>
    ): DiffUtil.Callback {
        return DiffCallback(
            oldList = oldList,
            newList = newList
        )
    }

    protected open class DiffCallback(
        oldList: List<ScheduleViewModel>,
        newList: List<ScheduleViewModel>
    ) : MviListAdapter.DiffCallback<ScheduleViewModel>(
        oldList = oldList,
        newList = newList
    ) {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val original = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            // Items match only if both the concrete type and the id agree, so different kinds
            // sharing an id are treated as distinct rows.
            return original::class == new::class && original.id == new.id
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val original = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            return when {
                // Temporal items supply their own payload. A non-empty payload routes binding
                // through onPartialBind instead of a full rebind.
                original is TemporalItemViewModel && new is TemporalItemViewModel ->
                    original.diff(new)

                else -> super.getChangePayload(oldItemPosition, newItemPosition)
            }
        }
    }

    open fun getItemAt(index: Int): ScheduleViewModel? {
        // Returns null for an out-of-range index instead of throwing.
        return items.getOrNull(index)
    }

    /*
      NOTE:
      Below are a set of helpers to ensure we reliably process DiffResults in order. This is
      achieved using an actor, to manage diffs sequentially, and skip update when new ones are
      available.
      If update A is diffing, and then update B takes its place, we will prefer to only diff update
      B (as any changes in A are no longer present).

      So when a new diff is requested, we:
      1. Drain all pending requests
      2. Skip all but the most recent (update B)
      3. Apply changes to update B
      3.1 We then complete the response for the most recent channel
      3.2 We then complete all absent responses with false
     */

    protected open val diffActor: SendChannel<DiffRequest> = backgroundScope.actor {
        // A single actor consumes requests sequentially, so diff results are always applied in the
        // order they were calculated.
        for (diffRequest in this.channel) {
            // Drain all pending requests
            val completions = drain(
                channel = channel,
                diffRequest = diffRequest
            )

            // The head of the deque is the most recent request. Only that list is diffed, because
            // older lists are superseded.
            val completion = completions.peek()

            val result = completion?.list?.let { proposed ->
                val current = withContext(Dispatchers.Main) { items }
                // The diff runs on the actor's background scope. Requests are handled one at a
                // time, so no other update can change items before the result is applied.
                DiffUtil.calculateDiff(getDiffCallBack(current, proposed)) to proposed
            } ?: continue

            // Swapping the list and dispatching updates must happen together on the main thread.
            // Otherwise RecyclerView would see positions that do not match items.
            withContext(Dispatchers.Main) {
                // Switch onto main dispatcher to update the items
                items = result.second
                result.first.dispatchUpdatesTo(this@ScheduleAdapter)
            }

            completion.response.complete(true)
            // Completing the newest request first means its caller sees true. Completing an
            // already completed deferred has no effect, so only the skipped requests resolve to
            // false.
            completions.reversed().forEach { it.response.complete(false) }
        }
    }

    protected class DiffRequest(
        val list: List<ScheduleViewModel>
    ) {
        val response = CompletableDeferred<Boolean>()
    }

    private fun drain(
        channel: Channel<DiffRequest>,
        diffRequest: DiffRequest
    ): Deque<DiffRequest> {
        val completions = LinkedList<DiffRequest>()
        // push adds at the head, so the last request received ends up first. For example, if A is
        // received while B and C wait, the deque holds C, B, A.
        completions.push(diffRequest)
        while (!channel.isEmpty) {
            // tryReceive also returns nothing once the channel is closed, so the loop stops there
            // even if isEmpty raced.
            val completion = channel.tryReceive().getOrNull() ?: break
            completions.push(completion)
        }
        return completions
    }
}
