package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One card of a section's row, of a fixed size by layout type: large 270 x 330 dp, compact 160 x 240 dp. */
@Composable
fun CollapsedSectionCard(
    layoutType: LayoutType,
    backgroundColor: Color,
    content: @Composable () -> Unit,
) {
    // Fixed sizes: content must fit 270 x 330 or 160 x 240 dp. A new LayoutType must be added to
    // this when.
    val modifier = when (layoutType) {
        LayoutType.LARGE -> Modifier.width(270.dp).height(330.dp)
        LayoutType.COMPACT -> Modifier.width(160.dp).height(240.dp)
    }
    // The content is not clipped or padded here beyond what Card does.
    Card(modifier = modifier, backgroundColor = backgroundColor, content = content)
}
