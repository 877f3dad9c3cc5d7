package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Puts PlaceholderSpeakerItem's placeholder round item into a Card of fixed size, 256 dp tall and 128
 * dp wide.
 */
internal object PlaceholderSpeakerCard {
    /**
     * Wraps the round placeholder item, the counterpart of PlaceholderExhibitorCard.
     */
    val lambda = @Composable {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // Same card size as the other wrappers, so the entries line up with one another.
            PlaceholderSpeakerItem.lambda.invoke()
            }
    }
}
