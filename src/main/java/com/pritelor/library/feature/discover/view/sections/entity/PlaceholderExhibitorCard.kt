package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Puts PlaceholderExhibitorItem's placeholder square item into a Card of fixed size, 256 dp tall and 128
 * dp wide.
 */
internal object PlaceholderExhibitorCard {
    /**
     * Same fixed bounds as the speaker cards, so both image layouts compare at one size.
     */
    val lambda = @Composable  {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // Both 2-line placeholders share the fixed 256 by 128 dp space.
            PlaceholderExhibitorItem.lambda.invoke()
            }
    }
}
