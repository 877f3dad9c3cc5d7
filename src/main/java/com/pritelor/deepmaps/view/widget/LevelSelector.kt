/*
 * Provides a level picker: a compact label shows the current level, and tapping it opens a
 * dropdown list of levels whose choice is published as a stream. initView inflates the label and
 * must come before any setting of selectedLevel, because the setter reads the label and config.
 * setLevels then builds the popup and its adapter. Picking a different row updates selectedLevel
 * and emits on getObservable, while opening a closed popup emits the current level on
 * onOpenObservable.
 */
package com.pritelor.deepmaps.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.selbero.azimov.model.Theme
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class LevelSelector @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var levelText: TextView
    private val observable = PublishSubject.create<Int>()
    private lateinit var config: DeepMapConfig

    private var levels: List<Int> = ArrayList<Int>()

    /**
     * Compares by list equality, so passing an equal list keeps the existing popup; a changed list
     * builds a new popup and replaces the view's click listener with one bound to it.
     */
    fun setLevels(levels: List<Int>) {
        if (levels != this.levels) {
            this.levels = levels
            initMenu()
        }
    }

    /**
     * Setting this from code only refreshes the label and emits nothing, so observers hear only
     * about choices made in the popup.
     */
    var selectedLevel = 0
        set(level) {
            field = level
            updateUI(level)
        }

    val onOpenObservable = PublishSubject.create<Int>()

    fun initView(config: DeepMapConfig) {
        this.config = config
        LayoutInflater.from(context).inflate(R.layout.map_level_selector, this, true)
        levelText = findViewById(R.id.txt_level)
        levelText.setTextColor(Theme.getColor(context, R.color.deepmaps_bottom_bar_text_color))
        findViewById<ImageView>(R.id.up_arrow)
                .setColorFilter(Theme.getColor(context, R.color.deepmaps_level_selector_label_color))
    }

    private fun initMenu() {
        val adapter = PopupRecyclerViewAdapter(context, levels)

        val view = LayoutInflater.from(context).inflate(R.layout.level_selector_popup, this, false) as RecyclerView

        view.adapter = adapter
        view.layoutManager = LinearLayoutManager(context);

        // Measuring with unlimited width and height yields the list's natural size, which is used
        // below for the popup height and for its horizontal offset.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        val idealHeight = view.measuredHeight
        val height = resources.getDimension(R.dimen.deepmaps_level_select_max_height).toInt()
        // Caps the height at the max dimension; for example, a 600 px list with a 400 px limit
        // gives a 400 px popup that scrolls.
        val finalHeight = if (idealHeight > height) height else idealHeight

        // The last argument makes the popup focusable, so it takes input focus while shown.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, finalHeight, true)

        // Closes the popup window when touch outside.
        popupWindow.isOutsideTouchable = true

        adapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val newLevel = levels[position]
                // Tapping the level that is already selected only closes the popup, without
                // emitting.
                if (selectedLevel != newLevel) {
                    selectedLevel = newLevel
                    notifyObserver(newLevel)
                }

                popupWindow.dismiss()
            }
        }

        val margin = resources.getDimension(R.dimen.deepmaps_level_select_horizontal_margin).toInt()

        // Clicking while the popup is already showing emits nothing on onOpenObservable, but it
        // still refreshes and reshows the popup.
        this.setOnClickListener {
            if (!popupWindow.isShowing) {
                onOpenObservable.onNext(selectedLevel)
            }
            // Rebinds the rows so the highlight follows a selectedLevel that may have been set
            // from code since the popup last opened.
            adapter.notifyDataSetChanged();
            // Moves the dropdown left by the list's measured width plus the margin, starting from
            // its end-aligned position under this view.
            PopupWindowCompat.showAsDropDown(popupWindow, this, -view.measuredWidth - margin, 0, Gravity.END)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private fun notifyObserver(level: Int) = observable.onNext(level)

    fun getObservable(): Observable<Int> = observable

    private fun updateUI(selectedLevel: Int) {
        levelText.text = config.getLongLabelForLevel(selectedLevel)
    }

    /**
     * Rows show short symbols from data, which is the same list that levels held when initMenu
     * ran; the selected row gets the highlight colours.
     */
    inner class PopupRecyclerViewAdapter(private val mContext: Context, private val data: List<Int>) : RecyclerView.Adapter<PopupRecyclerViewAdapter.MyViewHolder>() {
        var onItemClickListener: OnItemClickListener? = null

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView = view as TextView

            init {
                textView.setOnClickListener(View.OnClickListener {
                    // adapterPosition is NO_POSITION (-1) during a layout change; such a tap is
                    // ignored, as levels[-1] would throw.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener?.onItemClick(textView, adapterPosition)
                    }
                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.level_item, parent, false))
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.textView.text = config.getShortSymbolForLevel(data[position])
            if (levels[position] == selectedLevel) {
                holder.textView.setTextColor(Theme.getColor(context, R.color.deepmaps_level_selector_selected_text_color))
                holder.textView.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_level_selector_selected_background_color))
            } else {
                holder.textView.setTextColor(Theme.getColor(context, R.color.deepmaps_level_selector_unselected_text_color))
                holder.textView.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_level_selector_unselected_background_color))
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
