package com.pritelor.core.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen with a presenter: the presenter is built in onCreate (so subclasses set what
 * {@link #createPresenter()} needs before calling super.onCreate), gets the view from
 * {@link #createView()} in onActivityCreated (so it is attached once super.onActivityCreated
 * returns) and loses it in onDestroyView. {@link #getNav()} is the Nav the screen was opened
 * with (its arguments' {@link Nav#NAVIGATION}), or null.
 */
public abstract class MVPAzimovFragmentImpl<V extends IMvpView, P extends MvpPresenter<V>> extends Fragment {

    private P mPresenter;

    /**
     * Called once per onCreate, so a recreated fragment gets a new presenter.
     */
    protected abstract P createPresenter();

    protected abstract V createView();

    public P getPresenter() {
        return mPresenter;
    }

    public Nav getNav() {
        Bundle arguments = getArguments();
        return arguments == null ? null : (Nav) arguments.getSerializable(Nav.NAVIGATION);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each onActivityCreated attaches a new view from createView(), and the presenter keeps it
        // until onDestroyView.
        mPresenter.attachView(createView());
    }

    @Override
    public void onDestroyView() {
        // Detached before super.onDestroyView, while the fragment's views still exist.
        mPresenter.detachView();
        super.onDestroyView();
    }
}
