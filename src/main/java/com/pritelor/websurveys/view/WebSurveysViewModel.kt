package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import com.pritelor.websurveys.data.WebSurvey

/** One tab of the web surveys screen: its surveys, or its empty state. */
sealed class WebSurveysViewModel(val tabTitle: String) {
    /**
     * One tab's list; each item wraps one WebSurvey.
     */
    class ListModel(tabTitle: String, val surveys: List<Survey>) : WebSurveysViewModel(tabTitle) {
        class Survey(val survey: WebSurvey)
    }

    /**
     * A tab without surveys shows this image and text instead of a list.
     */
    class EmptyModel(tabTitle: String, val image: Drawable, val title: String, val subtitle: String) : WebSurveysViewModel(tabTitle)
}
