/*
 * Lists the four outcomes of a LinkedIn sign-in: Success with the user and saved account, Error
 * with an optional message or cause, Retry and Cancelled.
 */
package com.pritelor.integration.linkedin.auth

import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.pritelor.integration.linkedin.data.entities.Person

sealed class LoginResult {

    data class Success(val person: Person, val account: LinkedInAccount) : LoginResult()

    data class Error(val message: String? = null, val reason: Throwable? = null) : LoginResult()

    object Retry : LoginResult()

    object Cancelled : LoginResult()
}
