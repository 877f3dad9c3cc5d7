/*
 * Renders the collapsed form of an entities container in Compose. CollapsedEntitiesSection watches
 * state.currentState and cross-fades between a loading indicator and the real content.
 * CollapsedEntityContent draws a section header with an optional show-more control, then a row
 * with one card per entity. Data and layout choices come from EntitiesUiState, while colours,
 * button text and the image placeholder come from EntitiesSectionState. Clicks, show-more requests
 * and tracking events are passed straight up to the caller through the given lambdas.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.common.CollapsedSection
import com.pritelor.library.feature.discover.view.common.CollapsedSectionCard
import com.pritelor.library.feature.discover.view.common.ContainerLoadingIndicator
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.common.ModulesRow
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * Collapsed contents of an entities container
 */
@Composable
fun CollapsedEntitiesSection(
    state: EntitiesUiState,
    entitiesSectionState: EntitiesSectionState,
    onItemClick: (Nav) -> Unit,
    onTrack: (EntityTrack) -> Unit,
    onShowMore: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fade runs only when currentState changes value. The caller's modifier is applied only in
    // the Data branch, and the loading indicator gets its own horizontal padding instead.
    AnimatedContent(
        targetState = state.currentState,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "Collapsed entity animation",
    ) { targetState ->

        when (targetState) {
            // While loading, show a loading indicator with the container title
            ContainerViewState.Loading ->

                ContainerLoadingIndicator(
                    state.title,
                    titleColor = entitiesSectionState.discoverEntitiesTitleTextColor,
                    backgroundColor = entitiesSectionState.discoverEntitiesBackgroundColor,
                    fontDimensionResource(R.dimen.discover_container_title_font),
                    Modifier.padding(horizontal = dimensionResource(R.dimen.discover_padding_small)),
                )

            // Once data has arrived, the header and entity cards replace the loading indicator.
            ContainerViewState.Data -> {
                // The caller's callbacks are handed down unchanged, so clicks, tracking and
                // show-more all go back to the caller.
                CollapsedEntityContent(
                    state = state,
                    entitiesSectionState = entitiesSectionState,
                    onItemClick = onItemClick,
                    onShowMore = onShowMore,
                    onTrack = onTrack,
                    modifier = modifier,
                )
            }

            // Any other state shows nothing
            else -> {}
        }
    }
}

/**
 * Builds the header from the title and show-more settings, then lays out one card per item in
 * state.entities. Alignment, image spacing and image aspect ratio all follow state.layoutType.
 */
@Composable
fun CollapsedEntityContent(
    state: EntitiesUiState,
    entitiesSectionState: EntitiesSectionState,
    onItemClick: (Nav) -> Unit,
    onShowMore: (String) -> Unit,
    onTrack: (EntityTrack) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Title text, badge flag and deeplink come from the UI state, while the colours and the
    // show-more button title come from entitiesSectionState. The deeplink is passed on as its
    // toString() form.
    CollapsedSection(
        title = state.title,
        showMoreBadge = state.showMoreInfo,
        showMoreDeeplink = state.deeplink.toString(),
        onShowMore = onShowMore,
        titleColor = entitiesSectionState.containerTitleTextColor,
        showMoreTitle = entitiesSectionState.showMoreButtonTitle,
        showMoreColor = entitiesSectionState.showMoreButtonTextColor,
        modifier = modifier,
    ) {

        // These three values are computed once per row, not once per card, because they depend
        // only on the layout type.
        ModulesRow(
            content = {

                val backgroundColor = entitiesSectionState.discoverEntitiesBackgroundColor
                val titleAlignment =
                    when (state.layoutType) {
                        // Each of these when expressions is used as a value and has no else
                        // branch, so adding a LayoutType value will not compile until all three
                        // cover it.
                        LayoutType.LARGE -> TextAlign.Start
                        LayoutType.COMPACT -> TextAlign.Center
                    }
                val imageSpace =
                    when (state.layoutType) {
                        // Large cards leave 12 dp around the image, and compact cards leave 4 dp.
                        LayoutType.LARGE -> 12.dp
                        LayoutType.COMPACT -> 4.dp
                    }
                val imageAspectRatio =
                    when (state.layoutType) {
                        // Large images use a 360:270 ratio, which is 4:3 or about 1.33 wide per
                        // unit of height. Compact images are square.
                        LayoutType.LARGE -> (360f / 270f)
                        LayoutType.COMPACT -> 1f
                    }

                // Add a card for each entity
                state.entities.forEach { item ->
                    CollapsedSectionCard(
                        layoutType = state.layoutType,
                        backgroundColor = backgroundColor,
                    ) {
                        // Filling the card's height lets cards in the same row line up at equal
                        // height.
                        val contentModifier = Modifier.fillMaxHeight()
                        // The section-level placeholder wins, and state.placeHolderDrawable is
                        // used only when emptyEntityImagePlaceholder is null.
                        val placeHolder = entitiesSectionState.emptyEntityImagePlaceholder ?: state.placeHolderDrawable
                        // remember keyed on onTrack keeps the same forwarding lambda across
                        // recompositions, and a new one is made only when the caller passes a
                        // different onTrack.
                        val trackerMapper = remember(onTrack) { { track: EntityTrack -> onTrack(track) } }
                        // Each card gets the shared layout values plus its own entity, and title
                        // and subtitle colours come from entitiesSectionState.
                        EntityContent(
                            entity = item,
                            entitiesSectionState = entitiesSectionState,
                            entityImageLayout = state.imageLayout,
                            withImage = state.withImage,
                            backgroundColor = backgroundColor,
                            modifier = contentModifier,
                            onItemClick = onItemClick,
                            itemTracker = trackerMapper,
                            placeHolder = placeHolder,
                            titleAlignment = titleAlignment,
                            imageAspectRatio = imageAspectRatio,
                            imageSpace = imageSpace,
                            titleTextColor = entitiesSectionState.discoverEntitiesTitleTextColor,
                            subtitleTextColor = entitiesSectionState.discoverEntitiesSubtitleTextColor,
                        )
                    }
                }
            },
        )
    }
}
