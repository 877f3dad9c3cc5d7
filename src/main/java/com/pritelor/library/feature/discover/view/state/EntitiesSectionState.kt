package com.pritelor.library.feature.discover.view.state

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

/** The theme of an entities section: its colours, the "show more" title and the image placeholder. */
data class EntitiesSectionState(
    val discoverEntitiesTitleTextColor: Color,
    val discoverEntitiesSubtitleTextColor: Color,
    val discoverEntitiesBackgroundColor: Color,
    val containerTitleTextColor: Color,
    val showMoreButtonTitle: String,
    val showMoreButtonTextColor: Color,
    val emptyEntityImagePlaceholder: Drawable?,
)
