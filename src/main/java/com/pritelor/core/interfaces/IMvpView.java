package com.pritelor.core.interfaces;

/**
 * A view that an {@link com.pritelor.core.presenter.MvpPresenter} is attached to.
 */
public interface IMvpView {
}
