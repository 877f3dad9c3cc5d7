/*
 * Puts the caller's cards in a Row that scrolls horizontally. The same small discover padding
 * serves both as the inset at each side and as the gap between cards.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.pritelor.library.feature.schedule.R

/** A row of a section's cards that scrolls sideways, the cards spaced apart. */
@Composable
fun ModulesRow(content: @Composable () -> Unit) {
    val padding = dimensionResource(R.dimen.discover_padding_small)
    // Scrolling is applied before padding, so the side insets scroll with the cards rather than
    // staying fixed at the edges.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(PaddingValues(horizontal = padding)),
        horizontalArrangement = Arrangement.spacedBy(padding),
    ) {
        content()
    }
}
