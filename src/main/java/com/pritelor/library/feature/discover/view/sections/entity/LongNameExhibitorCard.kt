package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Wraps LongNameExhibitorItem's square item in a Card that is fixed at 256 by 128 dp.
 */
internal object LongNameExhibitorCard {
    /**
     * 256 dp tall by 128 dp wide, which is neither of CollapsedSectionCard's LayoutType sizes.
     */
    val lambda = @Composable {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // The fixed card bounds limit how much room the item has.
            LongNameExhibitorItem.lambda.invoke()
            }
    }
}
