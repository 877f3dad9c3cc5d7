package com.pritelor.library.feature.discover.view.sections.entity

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Puts LongSubtitleSpeakerItem's long-text item into a Card of fixed size, 256 dp tall and 128 dp
 * wide.
 */
internal object LongSubtitleSpeakerCard {
    /**
     * Taller than wide, unlike the LayoutType sizes that CollapsedSectionCard uses.
     */
    val lambda = @Composable  {
        Card (modifier = Modifier
            .height(256.dp)
            .width(128.dp)){
            // A long subtitle must fit within 128 dp of width here.
            LongSubtitleSpeakerItem.lambda.invoke()
            }
    }
}
