package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Puts NoSubtitleExhibitorItem's square item into a Card of fixed size, 256 dp tall and 128 dp wide.
 */
internal object NoSubtitleExhibitorCard {
    /**
     * Same 256 by 128 dp bounds as the other card wrappers in this package.
     */
    val lambda = @Composable {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // The inner item is laid out within the card's fixed bounds.
            NoSubtitleExhibitorItem.lambda.invoke()
            }
    }
}
