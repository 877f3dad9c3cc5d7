package com.pritelor.integration.linkedin.data

import com.google.gson.Gson
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.integration.linkedin.data.http.AccessForbiddenInterceptor
import com.pritelor.integration.linkedin.data.http.AccessTokenAuthenticator
import com.pritelor.integration.linkedin.data.http.AccessTokenInterceptor
import com.pritelor.integration.linkedin.data.http.addAuthorization
import io.reactivex.Single
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * LinkedIn's People API (`{api}/people/~:(fields)?format=json`, base URL from the settings). A call
 * runs when subscribed; an answer other than 2xx is an [IOException].
 */
class LinkedInService(private val component: LinkedInComponent) {
    private val gson = Gson()
    /**
     * No interceptors: getUserId runs before any account is stored, so a 401 there is a plain
     * error and triggers no refresh.
     */
    private val plainClient = OkHttpClient()

    /**
     * Sends the stored account's token, refreshes it on a 401 and logs in again on a 403 when the
     * configured scope changed. Built on first use, as the OAuth client needs the settings.
     */
    private val client by lazy {
        // Runs on first use of client, after the component has finished building.
        with(component) {
            // newBuilder shares the plain client's connection pool and dispatcher. The token
            // interceptor comes first, so the 403 check sees requests that already carry it.
            plainClient.newBuilder()
                    .addInterceptor(AccessTokenInterceptor { accountManager.account?.accessToken })
                    .addInterceptor(AccessForbiddenInterceptor(config, accountManager, loginManager))
                    .authenticator(AccessTokenAuthenticator(oAuthService, accountManager))
                    .build()
        }
    }

    /** The signed-in member's profile with the given fields. */
    fun peopleRequest(fields: List<String>): Single<Person> = person(client, request(fields))

    /** The id of the member the token belongs to (the account is not stored yet). */
    fun getUserId(accessToken: String): Single<Person> =
            person(plainClient, request(listOf("id")).addAuthorization(accessToken))

    private fun request(fields: List<String>) = Request.Builder()
            .url("${component.config.linkedInApiUrl()}/people/~:(${fields.joinToString(",")})?format=json")
            .build()

    /**
     * The blocking call runs on the subscribing thread, once per subscription. Android rejects
     * network calls on the main thread, so subscribe elsewhere.
     */
    private fun person(client: OkHttpClient, request: Request): Single<Person> = Single.fromCallable {
        // use closes the response, also when the status check or parsing throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status that the interceptors and authenticator did not resolve ends
                // here.
                throw IOException("LinkedIn answered ${response.code} to ${request.url}")
            }
            // Gson reads the body as a stream instead of buffering it into a string.
            gson.fromJson(response.body!!.charStream(), Person::class.java)
        }
    }
}
