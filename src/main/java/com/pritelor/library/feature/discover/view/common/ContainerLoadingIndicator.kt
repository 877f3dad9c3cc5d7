/*
 * Stacks a container's title and a platform ProgressBar in a full-width column on the given
 * background, with both centred horizontally.
 */
package com.pritelor.library.feature.discover.view.common

import android.widget.ProgressBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.viewinterop.AndroidView

/** A container that is loading: its title above a spinning progress indicator. */
@Composable
fun ContainerLoadingIndicator(
    title: String,
    titleColor: Color,
    backgroundColor: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth().background(backgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Because the text fills the width, the column's centring does not move its words; they
        // follow the text's default alignment.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = titleColor,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
        // The View-based ProgressBar is hosted through AndroidView; being indeterminate, it spins
        // without a progress value to feed it.
        AndroidView(factory = { context -> ProgressBar(context).apply { isIndeterminate = true } })
    }
}
