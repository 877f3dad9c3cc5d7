package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

/**
 * A VIP round-image item whose very long companyPosition checks how overflowing text behaves
 * inside a fixed card. Its id "3" is the same as EntityItemLambda3's.
 */
internal object EntityItemLambda8 {
    /**
     * The drawable comes from the schedule module's R, not from this package.
     */
    val lambda = @Composable  {
        EntityItem(
            model = DefaultEntityViewModel(
                "Dana Example",
                companyPosition = "International Consolidated Airlines Group SA-Game Client Advisor",
                objectIdentifier = ObjectIdentifier(ObjectType("test"), "3"),
                isVip = true
            ),
            imageLayout = ImageLayout.ROUND,
            image = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker3)
        )
    }
}
