/*
 * Renders one discovery-list entity as a clickable column: an optional picture, a bold title, an
 * optional subtitle and a favorite toggle pinned to the bottom-end corner. EntityItem reads only
 * title, subtitle, pictureUrl and id from the EntityViewModel. Picture shape, aspect ratio, text
 * alignment, colors and placeholder come from parameters, so one composable serves both round and
 * rectangular card styles. The favorite toggle is a classic Android view hosted through
 * AndroidView and bound to the current item on every recomposition. The private previews below
 * build DefaultEntityViewModel samples and wrap EntityItem in DiscoverScreenTheme, some of them
 * inside fixed-size Cards.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.Space
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.selbero.azimov.model.Index
import com.selbero.azimov.util.toBitmap
import com.selbero.azimov.view.FavoriteView

/**
 * Draws the item top to bottom in a Column whose whole area calls onItemClick with the same item.
 * withImage false drops the picture but keeps the text and the toggle. placeHolderDrawable is both
 * the loading placeholder for a remote picture and the fallback image when pictureUrl is null.
 * imageAspectRatio sets the image height from its width, so an item 250dp wide with a ratio of 4f
 * / 3f gets an image 187.5dp tall. The color defaults read resources, so they are resolved during
 * composition on each call that leaves them out.
 */
@Composable
fun EntityItem(
    item: EntityViewModel,
    modifier: Modifier = Modifier,
    imageLayout: ImageLayout = ImageLayout.SQUARE,
    withImage: Boolean = true,
    onItemClick: (EntityViewModel) -> Unit = {},
    placeHolderDrawable: Drawable? = null,
    titleSubtitleTextAlign: TextAlign = TextAlign.Center,
    imageAspectRatio: Float = 1f,
    imageBottomSpace: Dp = 4.dp,
    titleTextColor: Color = colorResource(R.color.discover_entities_title_text_color),
    subtitleTextColor: Color = colorResource(R.color.discover_container_subtitle_text_color),
) {
    // clickable is chained after the caller's modifier, so the caller's size and padding are part
    // of the tap area.
    Column(
        modifier = modifier.clickable { onItemClick(item) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (withImage) {
            // This is a var because the round case appends to it, and both image branches below
            // use the final chain.
            var imageModifier = Modifier
                .aspectRatio(imageAspectRatio)
                .fillMaxWidth()

            // Padding comes after aspectRatio and fillMaxWidth, so it shrinks the drawn picture
            // inside the full slot before clipping. For example, a 150dp wide item with ratio 1
            // keeps a 150dp square slot and shows a 118dp circle.
            if (imageLayout == ImageLayout.ROUND) {
                imageModifier = imageModifier
                    .padding(16.dp)
                    .clip(CircleShape)
            }
            // A non-null URL always goes through Coil, even if the load later fails; only a null
            // URL reaches the local fallback.
            if (item.pictureUrl != null) {
                // Crop fills the slot and trims any overflow, so pictures of any shape match the
                // aspect ratio. The placeholder shows while the request runs, and crossfade blends
                // it into the loaded picture.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .placeholder(placeHolderDrawable)
                        .data(item.pictureUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = imageModifier,
                    contentScale = ContentScale.Crop
                )
            } else {
                // When no bitmap comes back, nothing is drawn and the image slot takes no space,
                // so the title moves up. Inside scales the placeholder down without cropping,
                // unlike the Crop used for loaded pictures.
                placeHolderDrawable.toBitmap()?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        modifier = imageModifier,
                        contentDescription = null,
                        contentScale = ContentScale.Inside,
                    )
                }
            }
        }
        // The round layout already has 16dp of padding under its circle, so this extra gap applies
        // only to other layouts. It is added even when withImage is false.
        if (imageLayout != ImageLayout.ROUND) {
            Spacer(modifier = Modifier.height(imageBottomSpace))
        }

        // The title is capped at two lines and ends with an ellipsis. Its 16dp side padding keeps
        // it aligned with the subtitle and with the toggle's end padding.
        Text(
            text = item.title,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            color = titleTextColor,
            fontSize = fontDimensionResource(id = R.dimen.schedule_v2_secondary_text_size),
            fontWeight = FontWeight.Bold,
            fontFamily = boldFontFamily,
            textAlign = titleSubtitleTextAlign,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The subtitle is copied to a local so the null check smart-casts it. A null subtitle
        // emits no Text and leaves no gap.
        val subtitle = item.subtitle
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                color = subtitleTextColor,
                fontSize = fontDimensionResource(id = R.dimen.schedule_v2_session_recommended_text_size),
                textAlign = titleSubtitleTextAlign,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // This spacer takes all leftover height in the Column, which pushes the favorite toggle to
        // the bottom when the item has a bounded height, as in the Card previews.
        Spacer(modifier = Modifier.weight(1f))
        // The toggle is aligned to the end with 16dp end and 8dp bottom padding, so it sits in the
        // corner under the text block.
        AndroidView(
            factory = { context ->
                // FavoriteView needs an Activity; anywhere else an empty view is shown
                if (context is Activity) {
                    FavoriteView(context)
                } else {
                    Space(context)
                }
            },
            modifier = Modifier
                .align(Alignment.End)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 8.dp,
                ),
            // Bound on each recomposition, so a slot reused for another item toggles that item.
            update = { view ->
                // The id string must parse as a Long. A non-numeric id makes toLong throw
                // while the view is bound.
                (view as? FavoriteView)?.initFavoriteViewWith(
                    Index(item.id.id.toLong()),
                    "",
                    view.context as Activity,
                    false
                )
            }
        )
    }
}

/**
 * Shows the round layout with a favorited sample whose title and subtitle are both long enough to
 * be cut at two lines.
 */
@Composable
@Preview
private fun FavoriteSpeakerLongSubtitleItemPreview() {
    DiscoverScreenTheme {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "Speaker name that is long enough to wrap",
            subtitle = "Speaker role and company, written long enough to need more than two lines",
            pictureUrl = "",
            id = identifier,
            isFavorite = true
        )
        EntityItem(demo1, imageLayout = ImageLayout.ROUND)
    }
}

/**
 * Shows the round layout with a one-line title and a single-word subtitle.
 */
@Composable
@Preview
private fun SpeakerOneLineTitleItemPreview() {
    DiscoverScreenTheme {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "One Line Title Here",
            subtitle = "LongThanTitle",
            pictureUrl = "",
            id = identifier
        )
        EntityItem(demo1, imageLayout = ImageLayout.ROUND)
    }
}

/**
 * Shows the round layout with true passed to the theme, with a wrapping title and a short
 * subtitle.
 */
@Composable
@Preview
private fun DarkSpeakerItemPreview() {
    DiscoverScreenTheme(true) {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "Speaker name that is long enough to wrap",
            subtitle = "Speaker role",
            pictureUrl = "",
            id = identifier
        )
        EntityItem(demo1, imageLayout = ImageLayout.ROUND)
    }
}

/**
 * Shows the rectangular 4:3 start-aligned layout with the exhibitor1 drawable as placeholder, and
 * both texts past two lines so both ellipsize.
 */
@Composable
@Preview
private fun ExhibitorLongTitleItemPreview() {
    DiscoverScreenTheme {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "Exhibitor name that is long enough to need more than two lines of text",
            subtitle = "Exhibitor description that is long enough to need more than two lines of text",
            pictureUrl = "",
            id = identifier
        )
        EntityItem(
            item = demo1,
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(
                LocalContext.current,
                R.drawable.exhibitor1
            ),
            titleSubtitleTextAlign = TextAlign.Start,
            imageAspectRatio = 4f / 3f,
        )
    }
}

/**
 * The subtitle contains a line break, so its two allowed lines are filled by two separate pieces
 * of text.
 */
@Composable
@Preview
private fun ExhibitorExplanatoryDescriptionsItemPreview() {
    DiscoverScreenTheme {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "Exhibitor name",
            subtitle = "Booth location\nShort description",
            pictureUrl = "",
            id = identifier
        )
        EntityItem(
            item = demo1,
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(
                LocalContext.current,
                R.drawable.exhibitor3
            ),
            titleSubtitleTextAlign = TextAlign.Start,
            imageAspectRatio = 4f / 3f,
        )
    }
}

/**
 * Shows a favorited sample with a null subtitle, so no subtitle Text is emitted below the title.
 */
@Composable
@Preview
private fun ExhibitorNoSubtitleFavoritedItemPreview() {
    DiscoverScreenTheme {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val demo1 = DefaultEntityViewModel(
            title = "Exhibitor name",
            subtitle = null,
            pictureUrl = "",
            id = identifier,
            isFavorite = true
        )
        EntityItem(
            item = demo1,
            imageLayout = ImageLayout.SQUARE,
            placeHolderDrawable = AppCompatResources.getDrawable(
                LocalContext.current,
                R.drawable.exhibitor2
            ),
            titleSubtitleTextAlign = TextAlign.Start,
            imageAspectRatio = 4f / 3f,
        )
    }
}

/**
 * Uses withImage false inside a Card 100dp tall and 250dp wide, so only the text and the toggle
 * are laid out. The non-round spacer still adds 4dp above the title.
 */
@Composable
@Preview
private fun NoImageDemoItemPreview() {
    val identifier = ObjectIdentifier(ObjectType("test"), "1")
    val demo1 = DefaultEntityViewModel(
        title = "Title here. Keep it concise and clear (Up to 2 lines)",
        subtitle = "Venue name",
        pictureUrl = "",
        id = identifier
    )
    DiscoverScreenTheme(true) {
        Card(modifier = Modifier
            .height(100.dp)
            .width(250.dp)) {
            EntityItem(
                item = demo1,
                imageLayout = ImageLayout.SQUARE,
                withImage = false,
                placeHolderDrawable = AppCompatResources.getDrawable(
                    LocalContext.current,
                    R.drawable.exhibitor3
                ),
                titleSubtitleTextAlign = TextAlign.Start,
                imageAspectRatio = 4f / 3f,
            )
        }
    }
}

/**
 * Uses the same sample with a picture in a Card 330dp tall and 250dp wide. The 4:3 image takes
 * 187.5dp of height, and the rest goes to the gap, the texts, the weighted spacer and the toggle.
 */
@Composable
@Preview
private fun DarkConciseDemoItemPreview() {
    val identifier = ObjectIdentifier(ObjectType("test"), "1")
    val demo1 = DefaultEntityViewModel(
        title = "Title here. Keep it concise and clear (Up to 2 lines)",
        subtitle = "Venue name",
        pictureUrl = "",
        id = identifier
    )
    DiscoverScreenTheme(true) {
        Card(modifier = Modifier
            .height(330.dp)
            .width(250.dp)) {
            EntityItem(
                item = demo1,
                imageLayout = ImageLayout.SQUARE,
                placeHolderDrawable = AppCompatResources.getDrawable(
                    LocalContext.current,
                    R.drawable.exhibitor3
                ),
                titleSubtitleTextAlign = TextAlign.Start,
                imageAspectRatio = 4f / 3f,
            )
        }
    }
}

/**
 * Uses a long title that is cut at two lines in the same 330dp by 250dp Card, with the theme
 * called without arguments.
 */
@Composable
@Preview
private fun DemoItemPreviewImageAspect4By3AndStartAlignText() {
    val identifier = ObjectIdentifier(ObjectType("test"), "1")
    val demo2 = DefaultEntityViewModel(
        title = "Make new connections with meetups, powered by Braindate. Join us now.",
        subtitle = "Moscone South, Halls ABC, Campground",
        pictureUrl = "",
        id = identifier
    )
    DiscoverScreenTheme {
        Card(modifier = Modifier
            .height(330.dp)
            .width(250.dp)) {
            EntityItem(item = demo2,
                imageLayout = ImageLayout.SQUARE,
                placeHolderDrawable = AppCompatResources.getDrawable(
                    LocalContext.current,
                    R.drawable.exhibitor3
                ),
                titleSubtitleTextAlign = TextAlign.Start,
                imageAspectRatio = 4f / 3f,)
        }
    }
}
