package com.pritelor.proxy.contactme

import com.pritelor.contactme.ContactMeResult
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.retrofit.ProxyApiConfigInfo
import com.selbero.azimov.util.Log
import io.reactivex.ObservableEmitter

/**
 * Sends the request to the backend and emits whether it was taken, then completes; a failed
 * call is emitted as the error.
 */
internal suspend fun contactMeCoroutine(
    emitter: ObservableEmitter<ContactMeResult>,
    service: ProxyContactMeService,
    request: ProxySubmitContactMeRequest,
    eventCode: String,
    configInfo: ProxyApiConfigInfo
) {
    try {
        val provider = service.proxyApiServiceProvider
        val response = provider.createService()
            .contactMe(configInfo.version, eventCode, configInfo.ssoId, configInfo.ssoToken, request)
        if (!response.isSuccessful) {
            Log.d(ProxyContactMeService.TAG, "contactMe: ${provider.errorResponseParser.parse(response)?.message}")
        }
        emitter.onNext(ContactMeResult(response.isSuccessful))
        emitter.onComplete()
    } catch (e: Exception) {
        emitter.tryOnError(e)
    }
}
