/*
 * Asks the LinkedIn service for a person with only the two picture fields and converts the reply
 * into an attendee-extension map.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.data.entities.Person

import io.reactivex.Single

open class ImportPhotoUseCase(private val linkedInService: LinkedInService) {
  private val fields = listOf("picture-url", "picture-urls::(original)")

  open fun import(): Single<Map<String, String>> {
    // Keys appear only for fields the reply fills in.
    return linkedInService.peopleRequest(fields).map(Person::asAttendeeExtensions)
  }
}
