/*
 * Shows the Compose entities section under Robolectric with native graphics and checks it from the
 * outside: texts and click actions come from the Compose semantics tree, Android views such as the
 * ProgressBar and FavoriteView from the View tree, and pixels from drawing the view into a bitmap.
 * The first test feeds the section snapshot state, first in loading and then in data, while a
 * MockWebServer serves a solid red PNG as the speaker's picture. The second test recomposes one
 * card with a different entity and reads the favourites table. Each step sets content, attaches
 * the view and settles the main looper before reading either tree.
 */
package com.pritelor.library.feature.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.database.DatabaseUtils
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
import com.prisaza.dm.android.MapTestSupport.waitFor
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.sections.entity.CollapsedEntitiesSection
import com.pritelor.library.feature.discover.view.sections.entity.EntityItem
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.view.FavoriteView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The discover entities section, loading then its cards; a tap gives the item's Nav; round pictures by Coil. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollapsedEntitiesSectionTest {

    /**
     * The rule starts the server before each test and shuts it down after, so the picture URL is
     * only valid inside a test.
     */
    @get:Rule
    val server = MockWebServer()

    @Test
    fun loadingThenCardsWhoseTapGivesTheItemsNavWithRoundImages() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The literal 0xFFFF0000 is outside Int range and so is a Long; toInt keeps the bits,
        // giving the opaque-red ARGB value that getPixel returns.
        val red = 0xFFFF0000.toInt()
        val png = ByteArrayOutputStream()
        // The PNG is red in every pixel, so any point the picture covers reads red however it is
        // scaled or cropped.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(red) }.compress(Bitmap.CompressFormat.PNG, 100, png)
        // Only this one response is queued, so the picture is the only request the server is
        // expected to answer.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray())))
        val picture = server.url("/ada.png").toString()
        // Type "speaker" and key "7" are what the tap turns into the Nav object whose serial is
        // 7L.
        val speaker = DefaultEntityViewModel("Ada Speaker", subtitle = "Acme-Engineer", pictureUrl = picture, id = ObjectIdentifier(ObjectType("speaker"), "7"))
        // Because the state is snapshot state, assigning it later makes the content lambda that
        // reads it recompose.
        var state by mutableStateOf(
            EntitiesUiState(
                ContainerViewState.Loading, "Speakers", null, Uri.parse("app:///speakers"), LayoutType.COMPACT,
                listOf(speaker), AppCompatResources.getDrawable(activity, R.drawable.speaker1), ImageLayout.ROUND, true,
            )
        )
        // "Show more" is the label the test later finds by text and clicks.
        val sectionState = EntitiesSectionState(Color.Black, Color.DarkGray, Color.White, Color.Black, "Show more", Color.Blue, null)
        val taps = mutableListOf<Nav>()
        val tracks = mutableListOf<EntityTrack>()
        val shownMore = mutableListOf<String>()
        val view = ComposeView(activity)
        // Each callback appends to its own list, so the asserts can check how often each was
        // called and with what.
        view.setContent { CollapsedEntitiesSection(state, sectionState, { taps += it }, { tracks += it }, { shownMore += it }) }
        activity.setContentView(view)
        settle()

        // While loading, only the title shows as text, and the spinner is a plain Android
        // ProgressBar in the View tree.
        assertEquals(listOf("Speakers"), texts(view))
        assertNotNull(find(view, ProgressBar::class.java))

        // The copy changes only currentState, so the title, items and layout stay as in the
        // loading step.
        state = state.copy(currentState = ContainerViewState.Data)
        settle()
        // Texts come in tree order: title, the show-more label, then the card's name and subtitle.
        assertEquals(listOf("Speakers", "Show more", "Ada Speaker", "Acme-Engineer"), texts(view))
        assertNull(find(view, ProgressBar::class.java))

        // The action is invoked straight from the merged semantics node, with no touch events.
        clickable(view, "Ada Speaker").config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(Nav.DETAILS_PATH, taps.single().path)
        assertEquals(7L, (taps.single().obj() as Index).serial)
        assertEquals(listOf(EntityTrack(speaker.id)), tracks)
        clickable(view, "Show more").config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(listOf("app:///speakers"), shownMore)

        // Coil loads the picture and cross-fades it in from the first draw on. It is cropped to the
        // card's 160 dp square, then cut to a circle inset by 16 dp (radius 64 dp).
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Density turns dp into pixels; at density 2 the 80 dp below is 160 px.
        val dp = activity.resources.displayMetrics.density
        view.draw(Canvas(bitmap)) // a draw brings the positions in the root up to date
        // The card's bounds are read only after the draw, so they match the bitmap just drawn.
        val bounds = clickable(view, "Ada Speaker").boundsInRoot
        // The card's picture is 160 dp square, so its centre lies 80 dp in from the card's left
        // and top edges.
        val cx = (bounds.left + 80 * dp).toInt()
        val cy = (bounds.top + 80 * dp).toInt()
        // Polls until the centre pixel is full red, that is until the cross-fade has finished;
        // settle between the two draws lets the image callbacks and the animation clock advance.
        waitFor {
            view.draw(Canvas(bitmap))
            settle()
            view.draw(Canvas(bitmap))
            bitmap.getPixel(cx, cy) == red
        }
        // The picture URL has to be the request the server received.
        assertEquals(picture, server.takeRequest().requestUrl.toString())
        // A point 60 dp right of the centre lies within the 64 dp radius, so it shows the red
        // picture.
        assertEquals(red, bitmap.getPixel(cx + (60 * dp).toInt(), cy))
        // A point 60 dp right and 60 dp down is about 85 dp from the centre: still inside the 160
        // dp square, but outside the circle, so it is not red.
        assertNotEquals(red, bitmap.getPixel(cx + (60 * dp).toInt(), cy + (60 * dp).toInt()))
    }

    /** A card recomposed with another item, as in a changed list, toggles that item's favourite. */
    @Test
    fun aCardRecomposedWithAnotherItemTogglesThatItemsFavorite() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The item is snapshot state, so reassigning it recomposes the same EntityItem rather than
        // creating a new one.
        var item by mutableStateOf(DefaultEntityViewModel("First", id = ObjectIdentifier(ObjectType("speaker"), "7")))
        val view = ComposeView(activity)
        view.setContent { EntityItem(item, withImage = false) }
        activity.setContentView(view)
        settle()
        // Key "8" replaces "7" after the first composition, so the favourite action must use the
        // current item, not the one the card was first built with.
        item = DefaultEntityViewModel("Second", id = ObjectIdentifier(ObjectType("speaker"), "8"))
        settle()
        find(view, FavoriteView::class.java)!!.getChildAt(1).performClick()
        // Only the second item's serial may be active; longForQuery throws if the query returns no
        // row.
        assertEquals(8L, DatabaseUtils.longForQuery(UserData.getInstance().getdb(), "SELECT serial FROM IndexFavorites WHERE active = 1", null))
    }

    /**
     * Advances the main looper's clock by two seconds and runs every task due in that span, such
     * as recomposition, layout and delayed posts.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * The ComposeView's first child is the compose root; the unmerged tree keeps each text on its
     * own node.
     */
    private fun root(view: ComposeView) = (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode

    /** The clickable node (its texts merged) that shows this text. */
    private fun clickable(view: ComposeView, text: String) =
        nodes((view.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode).first { node ->
            SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }

    /**
     * Pre-order flattening, each parent before its children, which sets the order texts returns.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * A node that holds several Text entries contributes all of them, in their own order.
     */
    private fun texts(view: ComposeView) =
        nodes(root(view)).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * Depth-first: returns the view itself if it matches, otherwise the first match among its
     * children in child order, or null if none matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
