/*
 * Supplies web surveys as a Flowable, one WebSurvey per item.
 */
package com.pritelor.websurveys.data

import io.reactivex.Flowable

interface WebSurveysRepository {

    fun getSurveys(): Flowable<WebSurvey>

}
