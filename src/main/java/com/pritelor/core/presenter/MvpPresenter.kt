package com.pritelor.core.presenter

/**
 * Base presenter: holds the attached view, or null while none is attached.
 */
abstract class MvpPresenter<V> {
    /**
     * Set only through attachView and detachView, and null outside that span.
     */
    var view: V? = null
        private set

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }
}
