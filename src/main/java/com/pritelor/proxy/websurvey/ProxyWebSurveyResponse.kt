package com.pritelor.proxy.websurvey

/** The attendee's surveys: `{"data": {"surveys": [{"name", "status", "url"}]}}`. */
data class ProxyWebSurveyResponse(val data: ProxyWebSurveyData?)

data class ProxyWebSurveyData(val surveys: List<Survey>?)

/** A survey page; [status] "completed" once the attendee has answered it. */
data class Survey(val name: String, val status: String, val url: String)
