// Stand-in for Compose material's Card (androidx.compose.material), which no registry here
// serves: only the members the discover cards call, drawn with Compose foundation.
package androidx.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A surface with rounded corners, a background and a thin outline, holding its content. */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)
    // Always outlined and never shadowed, unlike Material's Card, whose default has no border and
    // is elevated.
    Box(
        modifier = modifier
            .clip(shape)
            .background(backgroundColor, shape)
            .border(1.dp, Color.LightGray, shape),
    ) {
        content()
    }
}
