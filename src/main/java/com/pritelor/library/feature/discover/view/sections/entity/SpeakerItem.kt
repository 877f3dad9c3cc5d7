/*
 * Supplies a composable lambda that draws one round-image EntityItem for a sample speaker.
 * SpeakerCard invokes it inside its 256 by 128 dp Card, so edits here change that card.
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
 * A round-image EntityItem with id "2"; subtitle joins the company and the role with a
 * hyphen.
 */
internal object SpeakerItem {
    val lambda = @Composable  {
        // LocalContext.current can be read only during composition, so the drawable is looked up
        // each time this lambda composes.
        EntityItem(
            item = DefaultEntityViewModel(
                "Alex Sample",
                subtitle = "Sony-Software Engineer",
                id = ObjectIdentifier(ObjectType("test"), "2")
            ),
            imageLayout = ImageLayout.ROUND,
            placeHolderDrawable = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker2)
        )
    }
}
