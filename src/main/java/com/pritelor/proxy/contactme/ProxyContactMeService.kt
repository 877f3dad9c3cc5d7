/*
 * Submits a contact-me request through the proxy and returns its outcome as an RxJava Observable.
 * contactMe refreshes the provider, builds the request and reads the proxy configuration
 * synchronously, turning a configuration failure into an immediate error stream; the remaining
 * work runs in a coroutine on the service's IO scope, handed the emitter, this service, the
 * request, event code and configuration.
 */
package com.pritelor.proxy.contactme

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.data.ContactMeService
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.selbero.azimov.util.Log

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ProxyContactMeService(
    internal val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
) :
    ContactMeService {

    companion object {
        const val TAG = "ProxyContactMeService"
    }

    override fun contactMe(
        objId: String,
        subtype: String?,
        contactMeReason: String?,
        eventCode: String
    ): Observable<ContactMeResult> {
        // Runs outside the try, so its exceptions are thrown to the caller instead of becoming an
        // error stream.
        proxyApiServiceProvider.refreshIfNeeded()

        // A null subtype becomes an empty string.
        val contactMeData = ProxyContactMeData(
            objId,
            subtype ?: "",
            ContactMeInterestData(contactMeReason)
        )
        val configInfo = try {
            proxyApiServiceProvider.getConfigInfo()
        } catch (ex: ProxyConfigurationException) {
            Log.d(TAG, ex.message)
            // Without proxy configuration the stream fails with the configuration error.
            return Observable.error(ex)
        }

        val proxyRequest = ProxySubmitContactMeRequest(contactMeData)

        return Observable.create<ContactMeResult> {
            // Each subscription launches its own coroutine on coroutineScope.
            coroutineScope.launch {
                contactMeCoroutine(it, this@ProxyContactMeService, proxyRequest, eventCode, configInfo)
            }
        }
    }
}
