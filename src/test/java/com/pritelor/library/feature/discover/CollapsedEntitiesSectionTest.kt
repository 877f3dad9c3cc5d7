package com.pritelor.library.feature.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.sections.entity.CollapsedEntitiesSection
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel
import com.selbero.azimov.model.Index
import com.selbero.azimov.pojo.Nav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** B1: the discover entities section, loading then its cards; a tap gives the item's Nav; round images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollapsedEntitiesSectionTest {

    @Test
    fun loadingThenCardsWhoseTapGivesTheItemsNavWithRoundImages() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val speaker = DefaultEntityViewModel("Ada Speaker", subtitle = "Acme-Engineer", id = ObjectIdentifier(ObjectType("speaker"), "7"))
        var state by mutableStateOf(
            EntitiesUiState(
                ContainerViewState.Loading, "Speakers", null, Uri.parse("app:///speakers"), LayoutType.COMPACT,
                listOf(speaker), AppCompatResources.getDrawable(activity, R.drawable.speaker1), ImageLayout.ROUND, true,
            )
        )
        val sectionState = EntitiesSectionState(Color.Black, Color.DarkGray, Color.White, Color.Black, "Show more", Color.Blue, null)
        val taps = mutableListOf<Nav>()
        val tracks = mutableListOf<EntityTrack>()
        val shownMore = mutableListOf<String>()
        val view = ComposeView(activity)
        view.setContent { CollapsedEntitiesSection(state, sectionState, { taps += it }, { tracks += it }, { shownMore += it }) }
        activity.setContentView(view)
        settle()

        assertEquals(listOf("Speakers"), texts(view))
        assertNotNull(find(view, ProgressBar::class.java))

        state = state.copy(currentState = ContainerViewState.Data)
        settle()
        assertEquals(listOf("Speakers", "Show more", "Ada Speaker", "Acme-Engineer"), texts(view))
        assertNull(find(view, ProgressBar::class.java))

        val card = clickable(view, "Ada Speaker")
        card.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(Nav.DETAILS_PATH, taps.single().path)
        assertEquals(7L, (taps.single().obj() as Index).serial)
        assertEquals(listOf(EntityTrack(speaker.id)), tracks)
        clickable(view, "Show more").config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(listOf("app:///speakers"), shownMore)

        // The 96 dp placeholder sits in the middle of the card's 160 dp square, which is cut to a
        // circle inset by 16 dp (radius 64 dp): the placeholder's corners fall outside it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dp = activity.resources.displayMetrics.density
        val cx = card.boundsInRoot.left + 80 * dp
        val cy = card.boundsInRoot.top + 80 * dp
        val blue = 0xFF5C6BC0.toInt()
        assertEquals(blue, bitmap.getPixel(cx.toInt(), cy.toInt()))
        assertEquals(blue, bitmap.getPixel((cx + 46 * dp).toInt(), cy.toInt()))
        assertNotEquals(blue, bitmap.getPixel((cx + 46 * dp).toInt(), (cy + 46 * dp).toInt()))
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun root(view: ComposeView) = (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode

    /** The clickable node (its texts merged) that shows this text. */
    private fun clickable(view: ComposeView, text: String) =
        nodes((view.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode).first { node ->
            SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    private fun texts(view: ComposeView) =
        nodes(root(view)).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
