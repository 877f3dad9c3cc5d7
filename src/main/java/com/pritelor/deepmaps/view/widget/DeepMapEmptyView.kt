/*
 * Shows full-screen loading and error states for the map, choosing one of four error screens from
 * the type of the thrown error and reporting button taps as a stream. initView must run first,
 * because it stores the config whose texts fill each screen and registers those screens with the
 * EmptyView builder. After that, setLoading and setError switch the visible state. Every button
 * press pushes the current state code into buttonObservable, so subscribers can tell which screen
 * the tap came from.
 */
package com.pritelor.deepmaps.view.widget

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.pritelor.deepmaps.DeepMapConfig
import com.selbero.azimov.R
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class DeepMapEmptyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EmptyView(context, attrs, defStyleAttr) {
    /**
     * This is a hot subject with no replay, so taps made before anyone subscribes are lost.
     */
    private val observable = PublishSubject.create<Int>()
    private lateinit var config: DeepMapConfig

    /**
     * Must be called before setError or any button tap, since config is lateinit and the error
     * screens exist only once they are built here.
     */
    fun initView(config: DeepMapConfig, isCompact: Boolean) {
        this.config = config

        buildEmptyView(isCompact)

        // State 1 is the loading state
        getStateView(STATE_LOADING).setBackgroundResource(R.color.default_main_bg)
    }

    val buttonObservable: Observable<Int> get() = observable

    fun setLoading() {
        visibility = View.VISIBLE
        state = STATE_LOADING
    }

    fun setError(error: Throwable) {
        visibility = View.VISIBLE
        // Branches are tried from top to bottom and the first matching type wins, so any other
        // throwable falls through to the generic screen.
        when (error) {
            is IllegalArgumentException -> {
                state = EV_NO_MAP
            }
            is NetworkErrorException -> {
                // A network failure while the device reports a connection is shown as a failed
                // connection rather than as missing internet.
                if (NetworkUtil.isInternetConnected()) {
                    state = EV_CONNECTION_FAIL
                } else {
                    state = EV_NO_INTERNET
                }
            }
            is IOException -> {
                state = EV_CONNECTION_FAIL
            }
            else -> {
                state = EV_GENERIC_ERROR
            }
        }
    }


    private fun getLayout(isCompact: Boolean): Int {
        if (isCompact) {
            return com.pritelor.deepmaps.R.layout.compact_empty_message
        } else {
            return R.layout.empty_message
        }
    }

    private fun buildEmptyView(isCompact: Boolean) {

        val emptyLayout = getLayout(isCompact)

        Builder.with(this)
                .layout(emptyLayout)
                .state(EV_NO_INTERNET)
                .picture(com.pritelor.deepmaps.R.drawable.deepmaps_empty_state_no_internet)
                .title(config.emptyStateNoInternetTitle())
                .subtitle(config.emptyStateNoInternetBody())
                .withButton(View.OnClickListener {
                    buttonPress()
                }, config.emptyStateNoInternetCallToAction())
                .build()

        Builder.with(this)
                .layout(emptyLayout)
                .state(EV_CONNECTION_FAIL)
                .picture(com.pritelor.deepmaps.R.drawable.deepmaps_empty_state_connection_failed)
                .title(config.emptyStateConnectionFailedTitle())
                .subtitle(config.emptyStateConnectionFailedBody())
                .withButton(View.OnClickListener {
                    buttonPress()
                }, config.emptyStateConnectionFailedCallToAction())
                .build()

        // The missing-map screen has no button, so it never emits on buttonObservable.
        Builder.with(this)
                .layout(emptyLayout)
                .picture(ContextCompat.getDrawable(context,com.pritelor.deepmaps.R.drawable.deepmaps_empty_state_map_missing))
                .state(EV_NO_MAP)
                .title(config.emptyStateNoMapTitle())
                .subtitle(config.emptyStateNoMapBody())
                .build()

        Builder.with(this)
                .layout(emptyLayout)
                .state(EV_GENERIC_ERROR)
                .picture(ContextCompat.getDrawable(context,com.pritelor.deepmaps.R.drawable.deepmaps_empty_state_tech_fault))
                .title(config.emptyStateGenericTitle())
                .subtitle(config.emptyStateGenericBody())
                .withButton(View.OnClickListener {
                    buttonPress()
                }, config.emptyStateGenericCallToAction())
                .build()
    }

    /**
     * Emits the state that was showing at the time of the tap, for example EV_NO_INTERNET after a
     * NetworkErrorException while offline.
     */
    private fun buttonPress() {
        observable.onNext(state)
    }

    /**
     * Codes for the four error screens registered in buildEmptyView; subscribers of
     * buttonObservable receive these values as they are.
     */
    companion object {
        private const val EV_NO_MAP = 9
        private const val EV_NO_INTERNET = 10
        private const val EV_CONNECTION_FAIL = 11
        private const val EV_GENERIC_ERROR = 12
    }
}
