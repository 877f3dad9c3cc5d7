/*
 * Declares the domain operation the view model calls to submit a contact request.
 */
package com.pritelor.contactme.domain

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface SubmitContactMeUseCase {

    fun submitContactMeRequest(objId: String, subtype: String?, contactMeReason: String?, eventCode: String): Observable<ContactMeResult>
}
