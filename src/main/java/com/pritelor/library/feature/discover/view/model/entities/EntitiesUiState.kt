package com.pritelor.library.feature.discover.view.model.entities

import android.graphics.drawable.Drawable
import android.net.Uri
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.schedule.view.model.EntityViewModel

/**
 * An entities container: its state, title, "show more" badge and deeplink, and its entities with
 * how their cards look.
 */
data class EntitiesUiState(
    val currentState: ContainerViewState,
    val title: String,
    val showMoreInfo: String?,
    val deeplink: Uri,
    val layoutType: LayoutType,
    val entities: List<EntityViewModel>,
    val placeHolderDrawable: Drawable?,
    val imageLayout: ImageLayout,
    val withImage: Boolean,
)
