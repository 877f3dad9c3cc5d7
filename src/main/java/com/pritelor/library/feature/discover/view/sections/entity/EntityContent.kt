/*
 * Adapts one entity of a section to EntityItem: the card's look is passed through, and the
 * section's background is added to the given modifier. The click handler sends the EntityTrack
 * first and reports the Nav second, so tracking comes before the tap reaches onItemClick.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import android.graphics.drawable.Drawable
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.selbero.azimov.model.Index
import com.selbero.azimov.pojo.Nav

/**
 * One entity of a section as an EntityItem on the section's background. A tap is tracked, then
 * reported as the Nav of the entity's index item (its details).
 */
@Composable
fun EntityContent(
    entity: EntityViewModel,
    entitiesSectionState: EntitiesSectionState,
    entityImageLayout: ImageLayout,
    withImage: Boolean,
    backgroundColor: Color,
    modifier: Modifier,
    onItemClick: (Nav) -> Unit,
    itemTracker: (EntityTrack) -> Unit,
    placeHolder: Drawable?,
    titleAlignment: TextAlign,
    imageAspectRatio: Float,
    imageSpace: Dp,
    titleTextColor: Color,
    subtitleTextColor: Color,
) {
    // The tapped item's identifier goes into the track as it is; for the Nav, its id is converted
    // with toLong() into an Index.
    EntityItem(
        item = entity,
        modifier = modifier.background(backgroundColor),
        imageLayout = entityImageLayout,
        withImage = withImage,
        onItemClick = {
            itemTracker(EntityTrack(it.id))
            onItemClick(Nav(Index(it.id.id.toLong())))
        },
        placeHolderDrawable = placeHolder,
        titleSubtitleTextAlign = titleAlignment,
        imageAspectRatio = imageAspectRatio,
        imageBottomSpace = imageSpace,
        titleTextColor = titleTextColor,
        subtitleTextColor = subtitleTextColor,
    )
}
