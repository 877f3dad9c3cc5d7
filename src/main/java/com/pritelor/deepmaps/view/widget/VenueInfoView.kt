package com.pritelor.deepmaps.view.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pritelor.config.CONFIG
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.view.model.DeepMapVenue
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The card shown over the map for a tapped venue: its name, category and favourite state, an info
 * button and a route button. Taps are published, the owner decides what they do.
 */
class VenueInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * These are publish subjects, so a tap made before anyone subscribes is dropped.
     */
    private val info = PublishSubject.create<DataObject>()
    private val nav = PublishSubject.create<Venue>()

    /**
     * Null until setMapVenue, so taps before then emit nothing.
     */
    private var mapVenue: DeepMapVenue? = null

    private lateinit var tvName: TextView
    private lateinit var tvCategory: TextView
    private lateinit var favoriteView: FavoriteView

    /**
     * Emits, on an info tap, the data object the venue stands for on the map: the venue, or its
     * related event type when the map shows the venue as that event type.
     */
    val infoObservable: Observable<DataObject> get() = info

    /**
     * Emits the venue on a route tap.
     */
    val navObservable: Observable<Venue> get() = nav

    /**
     * Inflates the card; it must run before setMapVenue. The info and route buttons are only shown
     * when the config enables venue info and navigation.
     */
    fun initView(config: DeepMapConfig) {
        // attachToRoot is true, so the layout's views become children of this card and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.venue_info_view, this, true)

        tvName = findViewById(R.id.tv_name)
        tvName.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_title_text_color))
        tvCategory = findViewById(R.id.tv_category)
        tvCategory.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_subtitle_text_color))
        favoriteView = findViewById(R.id.favorite)

        initButton(R.id.rl_info, R.id.vw_info_divider, R.id.iv_info, R.id.tv_info_button_label, config.venueInfoEnabled()) {
            // Emits mapVenue.favorite, the data object the venue stands for on the map.
            mapVenue?.let { info.onNext(it.favorite) }
        }
        initButton(R.id.rl_navigation, R.id.vw_navigation_divider, R.id.iv_directions, R.id.tv_directions_button_label, config.navigationEnabled()) {
            // Only the serial is carried over, into a new Venue built from it.
            mapVenue?.let { nav.onNext(Venue(it.serial)) }
        }
    }

    private fun initButton(buttonId: Int, dividerId: Int, iconId: Int, labelId: Int, enabled: Boolean, onClick: () -> Unit) {
        val button = findViewById<View>(buttonId)
        val divider = findViewById<View>(dividerId)
        // A disabled button is gone, not just hidden, and its divider goes with it.
        button.visibility = if (enabled) View.VISIBLE else View.GONE
        divider.visibility = button.visibility
        divider.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_border_color))
        findViewById<ImageView>(iconId).setColorFilter(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_icon_color))
        val label = findViewById<TextView>(labelId)
        label.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_text_color))
        label.textSize = Theme.getDimensionSp("deepmaps_info_view_button_text_size", R.dimen.deepmaps_info_view_button_text_size)
        // The listener is set even on a gone button, which cannot be tapped while gone.
        button.setOnClickListener { onClick() }
    }

    /**
     * Shows the venue; later info and route taps refer to it. A venue without categories hides the
     * category line.
     */
    fun setMapVenue(mapVenue: DeepMapVenue, activity: Activity) {
        this.mapVenue = mapVenue
        tvName.text = mapVenue.name
        tvCategory.text = mapVenue.category
        // Both null and empty hide the line, so no blank gap is left.
        tvCategory.visibility = if (mapVenue.category.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Rebinds the favourite view on each call, so it follows the latest venue.
        favoriteView.initFavoriteViewWith(mapVenue.favorite, "", activity, CONFIG.enableFavoriteSeparatorForType("venue"))
    }
}
