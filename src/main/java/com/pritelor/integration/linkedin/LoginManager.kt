/*
 * Decides whether a LinkedIn login is valid from the stored account and coordinates interactive
 * login. login() posts a navigation to the login screen, and callers wait on a subject until
 * updateLoginStatus pushes the outcome. The instance registers itself on the event bus on the UI
 * thread, so an attendee logout event also clears the account and cookies.
 */
package com.pritelor.integration.linkedin

import android.webkit.CookieManager
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

open class LoginManager(private val accountManager: AccountManager) {
    /**
     * It does not replay values, so only subscribers present when updateLoginStatus emits see that
     * status.
     */
    private val subject: PublishSubject<Boolean> = PublishSubject.create()
    private val runningLogin = AtomicBoolean()

    init {
        Util.runOnUiThread {
            BusProvider.register(this@LoginManager)
        }
    }

    @Subscribe
    fun attendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        logout()
    }

    open fun login(): Single<Boolean> {
        // Only the first caller opens the login screen; others wait for the same result
        if (!runningLogin.getAndSet(true)) {
            Util.runOnUiThread {
                ReplaceInfoUtil.post(Nav("/login_linkedin"))
            }
        }

        // Completes with the next status emitted after subscription; an earlier status is missed.
        return subject.firstOrError()
    }

    open fun logout() {
        accountManager.setAccount(null)
        // Removes every WebView cookie, not only LinkedIn's.
        CookieManager.getInstance().removeAllCookies(null)
    }

    open fun isLoggedIn(): Boolean {
        val account = accountManager.getAccount()
        // The expiry is compared in milliseconds, and an expiry equal to the current time already
        // counts as logged out.
        return (account != null && (account.accessToken != null)
            && account.accessTokenExpireTime > System.currentTimeMillis())
    }

    internal fun updateLoginStatus(status: Boolean) {
        // The flag is reset before emitting, so a login() call made from a subscriber opens the
        // login screen again.
        runningLogin.set(false)
        subject.onNext(status)
    }
}
