package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A square item with a long company name in the name slot and a location-like string in
 * subtitle. Its id "2" is the same as SpeakerItem's.
 */
internal object LongNameExhibitorItem {
    /**
     * LongNameExhibitorCard invokes this lambda, so a change here also changes that card.
     */
    val lambda = @Composable {
        // Only name, subtitle and id are set, so other EntityItem parameters keep their defaults.
        // The drawable comes from the schedule module's R.
        EntityItem(
            item = DefaultEntityViewModel(
                "International Consolidated Airlines Group SA",
                subtitle = "San Polo3406",
                id = ObjectIdentifier(ObjectType("test"), "2")
            ),
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor2)
        )
    }
}
