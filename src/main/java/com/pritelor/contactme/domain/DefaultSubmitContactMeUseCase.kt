/*
 * Checks the required identifiers, then calls the service on the IO scheduler. Any error the
 * service emits is turned into an unsuccessful ContactMeResult, so the returned stream fails only
 * on bad input.
 */
package com.pritelor.contactme.domain

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.data.ContactMeService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class DefaultSubmitContactMeUseCase(private val service: ContactMeService) : SubmitContactMeUseCase {

    override fun submitContactMeRequest(objId: String, subtype: String?, contactMeReason: String?, eventCode: String): Observable<ContactMeResult> {
        // Blank means empty or whitespace only. Such input fails the stream without calling the
        // service.
        return if (objId.isBlank() || eventCode.isBlank()) {
            Observable.error<ContactMeResult>(Exception("Object ID or event code is not provided."))
        } else {
            return service.contactMe(objId, subtype, contactMeReason, eventCode).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    ContactMeResult(false)
                }
        }
    }
}
