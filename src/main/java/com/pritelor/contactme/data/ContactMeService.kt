/*
 * Declares the data-layer call that submits a contact request and emits its result.
 */
package com.pritelor.contactme.data

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface ContactMeService {

    fun contactMe(objId: String, subtype: String?, contactMeReason: String?, eventCode: String): Observable<ContactMeResult>
}
