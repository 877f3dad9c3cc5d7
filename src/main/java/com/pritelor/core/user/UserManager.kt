package com.pritelor.core.user

import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync

/** An account of a user with one sign-in source, by its access token. */
class Account(val source: String, val accessToken: String)

/** A signed-in user and the accounts it holds. */
class User(val id: String, val accounts: List<Account>)

/** The attendee account of the app's own attendee server. */
fun User.eventBaseAccount(): Account? = accounts.firstOrNull { it.source == EVENTBASE }

const val EVENTBASE = "eventbase"

/** The signed-in user, as the attendee API stored it in [Sync]. */
class UserManager {
    val currentUser: User?
        get() {
            // No stored token means no signed-in user. A missing id reads as an empty string.
            val token = Sync.get(AttendeeApi.TOKEN, null) as String? ?: return null
            return User(Sync.get(AttendeeApi.ID, "") as String, listOf(Account(EVENTBASE, token)))
        }

    /** Forgets the signed-in user. */
    fun onLogout() {
        // Each key is written as null, clearing the token, refresh token, expiry and id together.
        listOf(AttendeeApi.TOKEN, AttendeeApi.REFRESH_TOKEN, AttendeeApi.EXPIRES_AT, AttendeeApi.ID)
            .forEach { Sync.put(it, null) }
    }
}
