/*
 * Flattens a LinkedIn person into a string map of attendee fields, adding a key only when its
 * source value is non-null, and encodes the skills as a JSON array of tags.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.data.entities.LinkedInList
import com.pritelor.integration.linkedin.data.entities.Person
import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun Person.asAttendeeExtensions(): Map<String, String> {
  val attendeeExtensions = mutableMapOf<String, String>()
  // An absent value leaves its key out of the map rather than storing an empty string.
  firstName?.let { attendeeExtensions["first_name"] = it }
  lastName?.let { attendeeExtensions["last_name"] = it }

  // check if there is job/company info
  positions?.firstOrNull()?.let { position ->
    attendeeExtensions["company"] = position.company.name
    attendeeExtensions["job"] = position.title
  }

  pictureUrl?.let { attendeeExtensions["picture_url"] = it }
  // Only the first of the picture URLs is kept.
  pictureUrls?.firstOrNull()?.let { attendeeExtensions["picture_big_url"] = it }

  summary?.let { attendeeExtensions["bio"] = it }
  publicProfileUrl?.let { attendeeExtensions["linkedin"] = it }

  (location?.name)?.let { attendeeExtensions["address"] = it }
  emailAddress?.let { attendeeExtensions["email"] = it }

  skills?.asTags()?.let { attendeeExtensions["external_tags"] = it }

  return attendeeExtensions
}

/**
 * Each skill becomes an object with both original_id and tag set to its name, so Kotlin gives
 * {"original_id":"Kotlin","tag":"Kotlin"}; the array is returned as JSON text.
 */
private fun LinkedInList<Person.Skill>.asTags(): String {
  return JsonArray().apply {
    this@asTags.map { it.skill.name }
      .map { name ->
        JsonObject().apply {
          addProperty("original_id", name)
          addProperty("tag", name)
        }
      }
      .forEach(this::add)
  }.toString()
}
