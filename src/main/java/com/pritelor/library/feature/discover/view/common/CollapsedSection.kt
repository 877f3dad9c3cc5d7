/*
 * Lays out a header row above the content the caller passes in, inside a Column. The title takes
 * the spare width and the show-more text sits at the row's end. The header only passes the
 * deeplink string to onShowMore; what to open is left to the caller.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.schedule.R

/**
 * A collapsed discover section: its title with a "show more" link (and its badge, when there is
 * one) that reports the section's deeplink, above the section's content.
 */
@Composable
fun CollapsedSection(
    title: String,
    showMoreBadge: String?,
    showMoreDeeplink: String,
    onShowMore: (String) -> Unit,
    titleColor: Color,
    showMoreTitle: String,
    showMoreColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The same small padding goes on all four sides of the header; the content below gets no
    // padding from here.
    val padding = dimensionResource(R.dimen.discover_padding_small)
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.padding(horizontal = padding, vertical = padding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the show-more text leaves, which pushes
            // that text to the right edge.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = titleColor,
                fontSize = fontDimensionResource(R.dimen.discover_container_title_font),
                fontWeight = FontWeight.Bold,
            )
            // With badge "3" and title "More" this reads "More (3)"; a null badge shows the title
            // alone. Only this text is clickable, not the whole row.
            Text(
                text = if (showMoreBadge != null) "$showMoreTitle ($showMoreBadge)" else showMoreTitle,
                modifier = Modifier.clickable { onShowMore(showMoreDeeplink) },
                color = showMoreColor,
            )
        }
        content()
    }
}
