package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Puts SpeakerItem's round item into a Card of fixed size, 256 dp tall and 128 dp wide.
 */
internal object SpeakerCard {
    /**
     * Invokes SpeakerItem's lambda, so, like it, this must run inside a composable where
     * LocalContext is available.
     */
    val lambda = @Composable  {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // The fixed card bounds decide how much of the item's text is shown.
            SpeakerItem.lambda.invoke()
            }
    }
}
