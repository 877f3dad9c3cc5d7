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
 * companyPosition. Its id "2" is the same as EntityItemLambda6's.
 */
internal object EntityItemLambda12 {
    /**
     * EntityItemLambda2 invokes this lambda, so a change here also changes that card.
     */
    val lambda = @Composable {
        EntityItem(
            model = DefaultEntityViewModel(
                "International Consolidated Airlines Group SA",
                companyPosition = "San Polo3406",
                objectIdentifier = ObjectIdentifier(ObjectType("test"), "2")
            ),
            imageLayout = ImageLayout.SQUARE,
            image = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor2)
        )
    }
}
