package com.pritelor.deepmaps.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as its tallest page, so the directions pager wraps its content instead of
 * filling its parent.
 */
class WrapContentHeightViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Every page is measured with an unbounded height and the tallest one sets the height. With no
     * pages yet, the height the parent asked for is kept.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // UNSPECIFIED lets each page report its full height; the parent's limit would cap it.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (child.measuredHeight > height) {
                height = child.measuredHeight
            }
        }
        super.onMeasure(
                widthMeasureSpec,
                if (height > 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else heightMeasureSpec
        )
    }
}
