package com.selbero.azimov.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.FavoriteChange;

/**
 * The favourite toggle of an object: a word ("Favorite" / "Favorited") that the user taps. The
 * state is the object's row in its favourites table of the user-data database
 * ({@code VenueFavorites} or {@code IndexFavorites}: {@code serial}, {@code active} 1 or 0); each
 * tap writes it and posts a {@link FavoriteChange} on the bus. Objects without a favourites
 * table hide the toggle. An optional separator line sits before it.
 */
public class FavoriteView extends LinearLayout {

    private final View mSeparator;
    private final TextView mToggle;
    private DataObject mDataObject;
    private boolean mFavorite;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp in pixels. The separator is an eighth of it (1dp), at least 1px. Example: at density
        // 2, the padding is 16px and the separator 2px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mSeparator = new View(context);
        mSeparator.setBackgroundColor(Theme.getColor(context, R.color.bottombar_strokeColor));
        mSeparator.setVisibility(GONE);
        addView(mSeparator, new LayoutParams(Math.max(1, padding / 8), LayoutParams.MATCH_PARENT));
        mToggle = new TextView(context);
        mToggle.setPadding(padding, padding, padding, padding);
        mToggle.setOnClickListener(v -> setFavorite(!mFavorite));
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until initFavoriteViewWith finds a favourites table, so a tap cannot reach
        // setFavorite before the object is set.
        setVisibility(GONE);
    }

    /**
     * Shows the toggle for the object. {@code source} (the screen it sits on) and {@code activity}
     * are taken for the callers and not used here; {@code showSeparator} shows the line before it.
     */
    public void initFavoriteViewWith(DataObject dataObject, String source, Activity activity, boolean showSeparator) {
        mDataObject = dataObject;
        mSeparator.setVisibility(showSeparator ? VISIBLE : GONE);
        String table = dataObject.getFavoritesTable();
        if (table == null) {
            setVisibility(GONE);
            return;
        }
        // The serial is bound as an argument; only the table name goes into the SQL text.
        Cursor cursor = UserData.getInstance().getdb().rawQuery(
                "SELECT active FROM " + table + " WHERE serial = ?", new String[]{String.valueOf(dataObject.getSerial())});
        try {
            // No row counts as not a favourite. An active value of 1 or more counts as a
            // favourite.
            mFavorite = cursor.moveToFirst() && cursor.getInt(0) >= 1;
        } finally {
            cursor.close();
        }
        showState();
        setVisibility(VISIBLE);
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    private void setFavorite(boolean favorite) {
        mFavorite = favorite;
        ContentValues values = new ContentValues();
        values.put("serial", mDataObject.getSerial());
        values.put("active", favorite ? 1 : 0);
        // A conflicting row is replaced, so repeated taps rewrite the row rather than fail.
        UserData.getInstance().getdb().insertWithOnConflict(
                mDataObject.getFavoritesTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        showState();
        // Posted after the row is written, so listeners that read the table see the new state.
        BusProvider.post(new FavoriteChange(mDataObject, favorite));
    }

    private void showState() {
        mToggle.setText(mFavorite ? R.string.favorite_on : R.string.favorite_off);
        mToggle.setSelected(mFavorite);
    }
}
