package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

import java.lang.ref.WeakReference;

/** The base of a details section: what it describes, the screen and object it belongs to. */
public abstract class DetailsSectionImpl implements DetailsSection {

    protected final Cursor mSectionInfo;
    protected final DetailsView mDetailsView;
    protected final DataObject mDataObject;
    /**
     * The activity is held weakly so that a section outliving its screen doesn't keep the activity
     * alive.
     */
    protected final WeakReference<Activity> mActivity;

    public DetailsSectionImpl(Cursor sectionInfo, DetailsView detailsView, DataObject dataObject) {
        mSectionInfo = sectionInfo;
        mDetailsView = detailsView;
        mDataObject = dataObject;
        // The activity is taken once, when the section is built.
        mActivity = new WeakReference<>(detailsView.getActivity());
    }

    public DataObject getDataObject() {
        return mDataObject;
    }

    /** The screen's activity, or the app's context once it is gone. */
    public Context getContext() {
        Activity activity = mActivity.get();
        // Callers get a usable Context but not always an Activity, so they must not cast it.
        return activity != null ? activity : Controller.getContext();
    }
}
