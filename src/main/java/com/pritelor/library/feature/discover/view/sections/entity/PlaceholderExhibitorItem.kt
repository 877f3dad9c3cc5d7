package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A square exhibitor-style item where both text lines are placeholders that say they may span up
 * to 2 lines. Its id "1" matches PlaceholderSpeakerItem.
 */
internal object PlaceholderExhibitorItem {
    /**
     * Needs a composable caller because it reads LocalContext.current.
     */
    val lambda = @Composable  {
        // Same name text and id as PlaceholderSpeakerItem. The image layout, subtitle and drawable
        // differ.
        EntityItem(
            item = DefaultEntityViewModel(
                "Name (Up to 2 lines)",
                subtitle = "Booth (Up to 2 lines)",
                id = ObjectIdentifier(ObjectType("test"), "1")
            ),
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor1)
        )
    }
}
