package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

/**
 * Creates the rows of one view model class.
 */
fun interface ScheduleViewHolderFactory {
    fun create(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionModelOnClick: (ActionModel) -> Unit,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel>
}

/**
 * The row factory of each view model class; a class's view type is its place in [factories].
 */
open class ScheduleViewHolderFactoryRegistry(
    factories: Map<KClass<out ScheduleViewModel>, ScheduleViewHolderFactory>
) {
    /**
     * Keys and values come in the map's own iteration order, so both lists line up index for
     * index.
     */
    private val classes = factories.keys.toList()
    private val factoryList = factories.values.toList()

    /**
     * -1 for a class without a factory; getFactory(-1) then throws.
     */
    fun getViewType(kClass: KClass<out ScheduleViewModel>): Int = classes.indexOf(kClass)

    /**
     * viewType must come from this registry's getViewType.
     */
    fun getFactory(viewType: Int): ScheduleViewHolderFactory = factoryList[viewType]
}
