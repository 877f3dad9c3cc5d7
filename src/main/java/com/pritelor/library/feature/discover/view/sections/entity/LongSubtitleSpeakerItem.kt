package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A round-image item whose very long subtitle checks how overflowing text behaves
 * inside a fixed card. Its id "3" is the same as NoSubtitleExhibitorItem's.
 */
internal object LongSubtitleSpeakerItem {
    /**
     * The drawable comes from the schedule module's R, not from this package.
     */
    val lambda = @Composable  {
        // Only name, subtitle and id are set, so other EntityItem parameters keep their defaults.
        // The round layout insets the picture as a circle.
        EntityItem(
            item = DefaultEntityViewModel(
                "Dana Example",
                subtitle = "International Consolidated Airlines Group SA-Game Client Advisor",
                id = ObjectIdentifier(ObjectType("test"), "3"),
            ),
            imageLayout = ImageLayout.ROUND,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker3)
        )
    }
}
