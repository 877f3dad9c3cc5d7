/*
 * Supplies a composable lambda that draws one square EntityItem from fixed sample data.
 * NoSubtitleExhibitorCard invokes it inside its 256 by 128 dp Card.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A square-image EntityItem with no subtitle, so the item is shown with only
 * a name line.
 */
internal object NoSubtitleExhibitorItem {
    val lambda = @Composable  {
        // Id "3" is also used by LongSubtitleSpeakerItem, so the id alone does not tell these two
        // items apart.
        EntityItem(
            item = DefaultEntityViewModel(
                "Slack",
                id = ObjectIdentifier(ObjectType("test"), "3"),
            ),
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor3)
        )
    }
}
