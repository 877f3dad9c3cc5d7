package com.pritelor.proxy.retrofit

import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Renews the attendee's sign-in ([AttendeeApi.autoLogin]); true when it is valid afterwards. */
suspend fun refreshAttendee(attendeeApi: AttendeeApi): Boolean = suspendCancellableCoroutine { continuation ->
    attendeeApi.autoLogin({ success -> continuation.resume(success == true) }, false)
}
