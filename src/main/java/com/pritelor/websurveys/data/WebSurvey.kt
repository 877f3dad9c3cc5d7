package com.pritelor.websurveys.data

/** A survey page of the attendee: its title, whether it was answered, and its address. */
data class WebSurvey(val title: String, val isComplete: Boolean, val url: String)
