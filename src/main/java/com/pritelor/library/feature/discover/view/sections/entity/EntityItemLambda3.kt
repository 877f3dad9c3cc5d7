package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A square-image EntityItem with isVip set and no companyPosition, so the item is shown with only
 * a name line.
 */
internal object EntityItemLambda3 {
    /**
     * The drawable is resolved against the current composition's context each time this runs.
     */
    val lambda = @Composable  {
        EntityItem(
            model = DefaultEntityViewModel(
                "Slack",
                objectIdentifier = ObjectIdentifier(ObjectType("test"), "3"),
                isVip = true
            ),
            imageLayout = ImageLayout.SQUARE,
            image = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor3)
        )
    }
}
