/*
 * Fetches the attendee's web surveys from the proxy API, streams them as a Flowable and publishes
 * how many remain incomplete. getSurveys first refreshes the session and gathers the event code
 * and SSO values synchronously. Each subscription then launches a coroutine on the repository's
 * scope. The coroutine calls the API, emits the mapped surveys, and records the pending count in
 * shared preferences and in the count subject.
 */
package com.pritelor.proxy.websurvey

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.retrofit.ProxyApi
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.pritelor.websurveys.data.WebSurvey
import com.pritelor.websurveys.data.WebSurveysRepository
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

open class ProxyWebSurveyRepository(
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())
) : WebSurveysRepository {

    /**
     * Taken from the app component, apart from the provider's own AppInfoProvider.
     */
    private val appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)

    /**
     * Created with no initial value, so pendingCount observers see nothing until a fetch ends;
     * after that, each new observer gets the latest count.
     */
    internal val count: BehaviorSubject<Int> = BehaviorSubject.create()

    val pendingCount : Observable<Int> = count

    val proxyApi : ProxyApi by lazy {
        proxyApiServiceProvider.createService()
    }

    override fun getSurveys(): Flowable<WebSurvey> {
        proxyApiServiceProvider.refreshIfNeeded()

        // get event code and fail if event code is not found.
        val eventCode = appInfoProvider.appInfo.eventCode ?: return Flowable.error(Exception("Event code not found."))
        val proxyConfigInfo = try {
            proxyApiServiceProvider.getConfigInfo()
        } catch (exception : ProxyConfigurationException) {
            Log.d(TAG, exception.message)
            return Flowable.error(ProxyConfigurationException("Event code not found"))
        }

        // Work starts only on subscription, and each subscriber triggers its own request; BUFFER
        // keeps every survey emitted before the subscriber requests it.
        return Flowable.create<WebSurvey>({ emitter ->

            coroutineScope.launch {

                var response : Response<ProxyWebSurveyResponse>? = null
                var exception : Exception? = null

                // Only these exceptions (a failed connection among them) are kept and passed to
                // the emitter below.
                try {
                    response = proxyApi.getWebSurveys(
                        eventCode = eventCode,
                        ssoId = proxyConfigInfo.ssoId,
                        ssoToken = proxyConfigInfo.ssoToken
                    )
                } catch (e: MissingClusterGroupException) {
                    exception = e
                } catch (e: ProxyHttpErrorException) {
                    exception = e
                } catch (e: IOException) {
                    exception = e
                }

                var surveys: List<WebSurvey> = listOf()
                var pendingCount = 0

                if (response != null && response.isSuccessful && response.body() != null) {
                    surveys = response.body()?.data?.surveys?.map { it.transformToWebSurvey() } ?: listOf()
                    surveys.forEach {
                        // Cancellation stops emission but not the loop, so the pending count still
                        // covers every survey.
                        if (!emitter.isCancelled) {
                            emitter.onNext(
                                it
                            )
                        }
                        // Anything but the exact status "completed" counts as pending; e.g.
                        // statuses "completed", "open" and "Completed" give 2.
                        if (!it.isComplete) {
                            pendingCount++
                        }
                    }
                    // Stores the check time and the pending count in the "survey_count"
                    // preferences as two separate edits.
                    val context = Controller.getContext()
                    context
                        .getSharedPreferences("survey_count", Context.MODE_PRIVATE).edit()
                        .putLong(PREFS_LAST_CHECK_KEY,System.currentTimeMillis())
                        .apply()
                    context
                        .getSharedPreferences("survey_count", Context.MODE_PRIVATE).edit()
                        .putInt(PREFS_SURVEY_COUNT_KEY,pendingCount)
                        .apply()
                    count.onNext(pendingCount)
                } else {
                    // When no exception was caught, as with an unsuccessful response or a missing
                    // body, a generic error is used; tryOnError drops it if the subscriber is
                    // gone. Observers of the count see 0 after any failure.
                    emitter.tryOnError(exception ?: Exception("Failed to retrieve surveys."))
                    count.onNext(0)
                }
                // After an error the emitter has already terminated, so this completion has no
                // effect.
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    private fun Survey.transformToWebSurvey(): WebSurvey {
        return WebSurvey(
            title = this.name,
            isComplete = this.status == SURVEY_STATUS_COMPLETE,
            url = this.url
        )
    }

    companion object {
        const val TAG = "ProxyWebSurveyRepository"
        /**
         * Keys within the "survey_count" preferences, written after each successful fetch.
         */
        const val PREFS_LAST_CHECK_KEY = "last_check"
        const val PREFS_SURVEY_COUNT_KEY = "unreadcount"
        const val SURVEY_STATUS_COMPLETE = "completed"

    }
}
