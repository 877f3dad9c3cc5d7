/*
 * Runs the LinkedIn OAuth 2 sign-in in a web dialog and reports a LoginResult to the caller.
 * authenticate stores the callback and shows the dialog at the service's authorization URL. The
 * dialog reports redirects to handleRedirect and reports failure or cancellation to onFailed and
 * onCancelled. A callback URL with the expected state leads to requestAccessToken, whose async
 * token response passes through retrieveUser, which saves the account. Each path ends in
 * onFinishWebLoginDialog, which dismisses the dialog, hands the result to the stored callback and
 * logs out unless the result is Success.
 */
package com.pritelor.integration.linkedin.auth

import android.app.Activity
import android.webkit.WebView
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.integration.linkedin.view.LinkedInLoginDialog
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthAsyncRequestCallback
import com.github.scribejava.core.oauth.OAuth20Service
import com.selbero.azimov.R as Razimov
import com.selbero.azimov.services.ThreadManager
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class LinkedInAuthenticationRequest(
        private val component: LinkedInComponent,
        private val service: OAuth20Service = component.oAuthService
) : LinkedInLoginDialog.AuthListener {

    /**
     * Set by authenticate and replaced by a no-op once a result has been delivered.
     */
    private var callback: (LoginResult) -> Unit = {}
    /**
     * Becomes true at the first URL that starts with the service callback and is never cleared
     * here, so each instance processes only one redirect.
     */
    private var handledRedirect: Boolean = false
    /**
     * Weak, so the request does not keep the dialog alive; every use checks get() for null.
     */
    internal var webLoginDialog = WeakReference<LinkedInLoginDialog>(null)

    fun authenticate(activity: Activity?, linkedInCallback: (LoginResult) -> Unit) {
        // Without an activity no dialog can be shown, so the caller gets Cancelled at once and no
        // callback is stored.
        if (activity == null) {
            linkedInCallback(LoginResult.Cancelled)
            return
        }

        callback = linkedInCallback
        Util.runOnUiThread {
            LinkedInLoginDialog(
                    activity,
                    service.authorizationUrl,
                    this@LinkedInAuthenticationRequest
            ).also { it.show() }
                    .also { webLoginDialog = WeakReference(it) }
        }
    }

    /**
     * Called from the [Dialog] when the user enters the call back URL.
     * This method should determine if the url is from LinkedIn sign in.
     * If so then return true, else return false.
     *
     * @param url must not be null
     * @param view must not be null
     * @return true if the redirect url indicates LinkedIn sign in.
     */
    override fun handleRedirect(view: WebView, url: String): Boolean {
        if (handledRedirect) return false
        // Any other URL leaves the flag false, and the method returns false without acting.
        handledRedirect = url.startsWith(service.callback)

        if (handledRedirect) {
            // Stops loading the callback URL in the dialog before its parameters are read.
            view.stopLoading()

            val authorization = when {
                url.startsWith(service.callback) -> service.extractAuthorization(url)
                else -> null
            }

            // The returned state must equal the state the service sent. A missing authorization or
            // a mismatch ends in a plain Error and no token request.
            if ((authorization != null) && (service.state == authorization.state)) {
                requestAccessToken(service, authorization.code)
            } else {
                onFinishWebLoginDialog(LoginResult.Error())
            }
        }

        return handledRedirect
    }

    override fun onFailed(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Every page-load failure is reported as Retry, whatever its error code.
        onFinishWebLoginDialog(LoginResult.Retry)
    }

    override fun onCancelled() {
        onFinishWebLoginDialog(LoginResult.Cancelled)
    }

    private fun requestAccessToken(api: OAuth20Service, code: String?) {
        // Without a code no token can be requested, so the Error carries the configured login
        // error message.
        if (code == null) {
            onFinishWebLoginDialog(
                    LoginResult.Error(
                            message = component.oAuthSettings.loginErrorMessage()
                    )
            )
            return
        }

        // For the 3-legged authorization the request for an access token must be done off the main thread.
        ThreadManager.network().run {
            // Update dialog status
            Util.runOnUiThread {
                webLoginDialog.get()?.let { dialog ->
                    dialog.showProgress()
                    dialog.setToolbarTitle(
                            dialog.context.getString(Razimov.string.loading)
                    )
                }
            }

            // On success the result is built from retrieveUser; on failure the throwable becomes
            // the Error reason.
            api.getAccessToken(code, object : OAuthAsyncRequestCallback<OAuth2AccessToken> {
                override fun onCompleted(accessToken: OAuth2AccessToken) {
                    val (person, account) = retrieveUser(accessToken)

                    onFinishWebLoginDialog(LoginResult.Success(person, account))
                }

                override fun onThrowable(t: Throwable) {
                    Log.d(TAG, t.message)
                    onFinishWebLoginDialog(
                            LoginResult.Error(
                                    reason = t
                            )
                    )
                }
            })
        }
    }

    /**
     * Retrieves the user for the new access token and saves the account credentials.
     */
    internal fun retrieveUser(tokenResponse: OAuth2AccessToken): Pair<Person, LinkedInAccount> {
        // blockingGet waits for the user lookup, so the account is saved before the result is
        // delivered.
        val person = component.linkedInService.getUserId(tokenResponse.accessToken).blockingGet()
        // expiresIn is in seconds, so 3600 becomes 3,600,000 ms, which is added to the current
        // time to give an absolute expiry.
        val tokenExpiresInMillis = TimeUnit.SECONDS.toMillis(tokenResponse.expiresIn.toLong())
        val account = LinkedInAccount(
                userId = person.id,
                accessToken = tokenResponse.accessToken,
                refreshToken = tokenResponse.refreshToken,
                accessTokenExpireTime = System.currentTimeMillis() + tokenExpiresInMillis
        )
        with(component) {
            // The scope the service requested is saved together with the account on each
            // successful sign-in.
            accountManager.setAuthorizedScope(oAuthService.scope)
            accountManager.setAccount(account)
        }

        return person to account
    }

    @Synchronized
    internal fun onFinishWebLoginDialog(loginResult: LoginResult) {
        Util.runOnUiThread {
            // Closes the dialog, if it still exists, before the caller acts on the result.
            webLoginDialog.get()?.dismiss()

            callback(loginResult)
            callback = {} // Prevent duplicate invocation

            // Each non-success outcome, including Retry and Cancelled, logs out through the login
            // manager. This also happens on a later call that finds the callback already cleared.
            if (loginResult !is LoginResult.Success) {
                component.loginManager.logout()
            }
        }
    }

    companion object {
        const val TAG = "LinkedInAttendeeApi"
    }
}
