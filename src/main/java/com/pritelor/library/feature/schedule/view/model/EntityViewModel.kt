package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier

/** What an entity card shows: a title, an optional subtitle and picture, and the object's id. */
interface EntityViewModel {
    val title: String
    val subtitle: String?
    val pictureUrl: String?
    val id: ObjectIdentifier
}

/**
 * The plain implementation; isFavorite is extra, so code seeing only EntityViewModel cannot read
 * it.
 */
data class DefaultEntityViewModel(
    override val title: String,
    override val subtitle: String? = null,
    override val pictureUrl: String? = null,
    override val id: ObjectIdentifier,
    val isFavorite: Boolean = false,
) : EntityViewModel
