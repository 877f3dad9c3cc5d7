/*
 * Fetches the profile fields named by the config from the LinkedIn service and converts the
 * returned person into an attendee-extension map.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.data.entities.Person

import io.reactivex.Single

open class ImportProfileUseCase(
  private val config: Config,
  private val linkedInService: LinkedInService
) {
  open fun import(): Single<Map<String, String>> {
    // Deferring means the config is read on each subscription rather than when import() is called.
    return Single.defer { Single.just(config.linkedInProfileFields()) }
      .flatMap { linkedInService.peopleRequest(it) }
      .map(Person::asAttendeeExtensions)
  }
}
