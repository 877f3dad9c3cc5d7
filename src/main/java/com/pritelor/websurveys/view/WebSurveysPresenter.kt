/*
 * Drives a web surveys screen. It chooses between the login, error and content states, and loads
 * surveys from the component's repository into a pending tab and, if configured, a completed tab.
 * Attaching a view subscribes the presenter to the event bus, so an attendee login event reruns
 * load. Detaching unsubscribes and disposes any load still running. Loading runs on an IO thread
 * and results arrive on the main thread.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import android.util.Log

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.websurveys.WebSurveysComponent
import com.pritelor.websurveys.WebSurveysConfig
import com.pritelor.websurveys.data.WebSurvey
import com.pritelor.websurveys.data.WebSurveysRepository
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Publisher

open class WebSurveysPresenter(
        component: WebSurveysComponent,
        val attendeeApi: AttendeeApi) : MvpPresenter<WebSurveysView>() {
    private val TAG = "WebSurveysPresenter"

    /**
     * Holds each load subscription so detachView can dispose them all at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    private val config: WebSurveysConfig = component.getConfig()
    private val repository: WebSurveysRepository = component.getRepository()

    override fun attachView(view: WebSurveysView) {
        super.attachView(view)
        BusProvider.register(this)
    }

    override fun detachView() {
        super.detachView()
        BusProvider.unregister(this)
        disposables.clear()
    }

    @Subscribe
    open fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        load()
    }

    /**
     * Returns at once when there is no view. Otherwise it shows the loading state first, then the
     * login check and then the connectivity check decide whether surveys are fetched.
     */
    open fun load() {
        val view = view ?: return

        view.showLoading()

        when {
            !attendeeApi.isLoggedIn -> showLogin()
            !NetworkUtil.internetConnectedOrAlert() -> showError()
            else -> getSurveys()
        }
    }

    protected open fun getSurveys() {
        // On error, show the error state; the replacement publisher emits nothing
        val surveys = repository.getSurveys()
                .onErrorResumeNext(Publisher<WebSurvey> {
                    Util.runOnUiThread { showError() }
                }).cache()
        // Getting them refreshes the attendee first, which signs out a sign-in that can't be renewed.
        if (!attendeeApi.isLoggedIn) return showLogin()

        // Both tab flows subscribe to the cached surveys, so the repository stream runs once and
        // is replayed for the second tab instead of being fetched twice.
        val pendingFlowable = getViewModelFlowable(surveys, false)
        // With the completed tab turned off, an empty flowable leaves the merged list holding only
        // the pending tab's model.
        val completedFlowable = if (config.showCompletedTab()) {
            getViewModelFlowable(surveys, true)
        } else {
            Flowable.empty()
        }

        // toList waits for both tab flows to finish and emits one list of one or two view models.
        // The view calls use view? because the view may have detached by then.
        val disposable = pendingFlowable
                .mergeWith(completedFlowable)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.setData(it)
                    view?.showContent()
                }, {
                    Log.d(TAG, "load: ${it.message}")
                    showError()
                })

        disposables.add(disposable)
    }

    /**
     * Example: from three surveys with two complete, the pending call yields a ListModel of one
     * survey and the completed call a ListModel of two. With none complete, the completed call
     * yields an EmptyModel built from the completed empty image and texts.
     */
    private fun getViewModelFlowable(surveyFlowable: Flowable<WebSurvey>, isComplete: Boolean): Flowable<WebSurveysViewModel> {
        val tabTitle: String
        val emptyImage: Drawable
        val emptyTitle: String
        val emptySubtitle: String

        if (isComplete) {
            tabTitle = config.completedTabTitle()
            emptyImage = config.completedEmptyImage()
            emptyTitle = config.completedEmptyTitle()
            emptySubtitle = config.completedEmptySubtitle()
        } else {
            tabTitle = config.pendingTabTitle()
            emptyImage = config.pendingEmptyImage()
            emptyTitle = config.pendingEmptyTitle()
            emptySubtitle = config.pendingEmptySubtitle()
        }

        // toList emits even an empty list, so the flatMap turns that empty list into an empty
        // stream, which lets defaultIfEmpty substitute the EmptyModel.
        return surveyFlowable
                .filter { it.isComplete == isComplete }
                .map { WebSurveysViewModel.ListModel.Survey(it) }
                .toList()
                .toFlowable()
                .flatMap { if (it.isEmpty()) Flowable.empty() else Flowable.just(it) }
                .map<WebSurveysViewModel> { WebSurveysViewModel.ListModel(tabTitle, it) }
                .defaultIfEmpty(WebSurveysViewModel.EmptyModel(tabTitle, emptyImage, emptyTitle, emptySubtitle))
    }

    /**
     * Does nothing when no view is attached. showError below follows the same rule with the error
     * texts.
     */
    open fun showLogin() {
        view?.showLogin(config.loginImage(),
                config.loginTitle(),
                config.loginSubtitle(),
                config.loginButtonTitle())
    }

    open fun showError() {
        view?.showError(config.errorImage(),
                config.errorTitle(),
                config.errorSubtitle(),
                config.errorButtonTitle())
    }
}
