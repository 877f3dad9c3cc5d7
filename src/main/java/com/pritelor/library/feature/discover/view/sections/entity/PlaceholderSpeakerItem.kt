/*
 * Supplies a composable lambda that draws one round-image EntityItem whose text is placeholder
 * wording. PlaceholderSpeakerCard invokes it inside its 256 by 128 dp Card.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

internal object PlaceholderSpeakerItem {
    val lambda = @Composable {
        // Shares the name and id "1" with PlaceholderExhibitorItem. Only the subtitle, the image
        // layout and the drawable differ between the two.
        EntityItem(
            item = DefaultEntityViewModel(
                "Name (Up to 2 lines)",
                subtitle = "Company name-Position",
                id = ObjectIdentifier(ObjectType("test"), "1")
            ),
            imageLayout = ImageLayout.ROUND,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker1)
        )
    }
}
