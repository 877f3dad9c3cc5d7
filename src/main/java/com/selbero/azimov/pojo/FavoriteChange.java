package com.selbero.azimov.pojo;

import com.selbero.azimov.model.DataObject;

/** Posted on the bus when the user marks an object as favourite or no longer favourite. */
public class FavoriteChange {

    private final DataObject mDataObject;
    private final boolean mFavorite;

    /**
     * The object whose mark changed and whether it is now a favourite.
     */
    public FavoriteChange(DataObject dataObject, boolean favorite) {
        mDataObject = dataObject;
        mFavorite = favorite;
    }

    public DataObject getDataObject() {
        return mDataObject;
    }

    public boolean isFavorite() {
        return mFavorite;
    }
}
