package com.pritelor.library.feature.discover.view.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** The font of the discover screen's bold texts. */
val boldFontFamily: FontFamily = FontFamily.Default

/** The discover screen's background, light or dark, behind its content. */
@Composable
fun DiscoverScreenTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // Only the background follows darkTheme; with no size modifier the Box wraps content, so the
    // colour covers only the content's bounds.
    Box(Modifier.background(if (darkTheme) Color.Black else Color.White)) {
        content()
    }
}
