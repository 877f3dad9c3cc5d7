package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * A list screen over a loaded cursor: its view holds a ListView {@code android:id/list}. Once
 * the view exists the list's adapter is set up ({@link #initDataset()}), the list is hidden and
 * the subclass's loader (id 0) is started; the subclass shows the list in onLoadFinished.
 */
public abstract class AzimovList_F extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public ListView getListView() {
        // requireView throws IllegalStateException before the view exists or after it is
        // destroyed.
        return (ListView) requireView().findViewById(android.R.id.list);
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    /** Sets up the list's adapter. */
    protected abstract void initDataset();

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapter first, then the list hidden, then the loader: onLoadFinished may come at once
        // and needs both.
        initDataset();
        setListShown(false);
        // initLoader with id 0 reuses an existing loader of that id instead of starting over.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    public void setListShown(boolean shown) {
        // GONE, so the hidden list takes no space.
        getListView().setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
