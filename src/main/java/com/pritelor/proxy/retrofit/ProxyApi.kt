/*
 * Declares the customer backend's Retrofit calls as suspend functions that return the whole
 * Response instead of only its body. The caller checks isSuccessful and reads any error body
 * itself, as contactMeCoroutine does.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** The calls of the customer backend; each carries the attendee's single sign-on id and token as headers. */
interface ProxyApi {

    /**
     * Path is version/events/eventCode/contact-me. The reply has no body, so only its status
     * matters.
     */
    @POST("{version}/events/{eventCode}/contact-me")
    suspend fun contactMe(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Header(SSO_ID) ssoId: String,
        @Header(SSO_TOKEN) ssoToken: String,
        @Body request: ProxySubmitContactMeRequest
    ): Response<Unit>

    /**
     * Sends the device's favourites and gets the merged list back in the body.
     */
    @POST("{version}/events/{eventCode}/favorites")
    suspend fun syncFavorites(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Header(SSO_ID) ssoId: String,
        @Header(SSO_TOKEN) ssoToken: String,
        @Body body: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>

    /**
     * Unlike the two calls above, this path has no version segment.
     */
    @GET("events/{eventCode}/surveys")
    suspend fun getWebSurveys(
        @Path("eventCode") eventCode: String,
        @Header(SSO_ID) ssoId: String,
        @Header(SSO_TOKEN) ssoToken: String
    ): Response<ProxyWebSurveyResponse>

    /**
     * These header names are shared by all three calls.
     */
    companion object {
        const val SSO_ID = "X-SSO-Id"
        const val SSO_TOKEN = "X-SSO-Token"
    }
}
