/*
 * Holds one lazily created ProxyWebSurveyRepository shared by all callers.
 */
package com.pritelor.proxy.websurvey

object ProxyWebSurveyComponent {
    val repository: ProxyWebSurveyRepository by lazy { ProxyWebSurveyRepository() }
}
