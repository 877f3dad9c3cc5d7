package com.selbero.azimov.pojo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.details.DetailsFragment;
import com.selbero.azimov.model.DataObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where to go: a path (e.g. "/deepmap"), its query values and optionally the object shown there.
 * Each path is registered with the fragment or activity class that shows it ({@link #regCustom}); a
 * screen gets its Nav in its arguments under {@link #NAVIGATION}, an activity in its Intent's extras.
 */
public class Nav implements Serializable {

    /** The key of a Nav (or its Uri) in an Intent's extras and in a fragment's arguments. */
    public static final String NAVIGATION = "navigation";

    /** The path of an object's details screen. */
    public static final String DETAILS_PATH = "/details";

    /**
     * This maps a path to a fragment or activity class name. It is read and written only under the
     * Nav.class lock.
     */
    private static final Map<String, String> sFragments = new HashMap<>();

    static {
        // The details path is registered when the class loads, before any lookup; a later
        // regCustom for it replaces it.
        regCustom(DETAILS_PATH, DetailsFragment.class.getName());
    }

    private final String mPath;
    private final DataObject mObj;
    /**
     * Insertion order is kept, so toString lists values in the order they were added; a repeated
     * key keeps its place and takes the last value.
     */
    private final LinkedHashMap<String, String> mQuery = new LinkedHashMap<>();

    public Nav(String path) {
        this(path, null);
    }

    public Nav(String path, DataObject obj) {
        mPath = path;
        mObj = obj;
    }

    /** The details screen of the object. */
    public Nav(DataObject obj) {
        this(DETAILS_PATH, obj);
    }

    /** The Uri's path, with its query parameters as the query. */
    public static Nav fromUri(Uri uri) {
        Nav nav = new Nav(uri.getPath());
        for (String name : uri.getQueryParameterNames()) {
            // For a name that repeats, getQueryParameter gives only the first, decoded value.
            nav.mQuery.put(name, uri.getQueryParameter(name));
        }
        return nav;
    }

    /** Shows {@code path} with the fragment or activity class {@code fragmentClassName} (no-arg constructor). */
    public static synchronized void regCustom(String path, String fragmentClassName) {
        // A second registration for the same path replaces the first.
        sFragments.put(path, fragmentClassName);
    }

    /** The activity class registered for the path of the Nav, or null when a fragment class or nothing is. */
    public static Class<?> getActivityClass(Nav nav) {
        String className;
        // Only the map read happens under the lock; class loading runs outside it.
        synchronized (Nav.class) {
            className = sFragments.get(nav.getPath());
        }
        try {
            Class<?> type = className == null ? null : Class.forName(className);
            // A fragment class gives null here, so callers can fall back to createFragment.
            return type != null && Activity.class.isAssignableFrom(type) ? type : null;
        } catch (ClassNotFoundException e) {
            // A class that can't be loaded counts as no registration.
            return null;
        }
    }

    /** A new fragment of the class registered for the path, with the Nav in its arguments; null when none is. */
    public static Fragment createFragment(Nav nav) {
        String className;
        synchronized (Nav.class) {
            className = sFragments.get(nav.getPath());
        }
        if (className == null) {
            return null;
        }
        Fragment fragment;
        try {
            // The class needs an accessible no-arg constructor. An activity class registered for
            // the path fails the cast with ClassCastException, so check getActivityClass first.
            fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Unlike getActivityClass, a class that can't be created is an error, not null.
            throw new IllegalStateException("Cannot create " + className + " for " + nav.getPath(), e);
        }
        // Arguments the constructor already set are kept; the Nav goes in beside them.
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putSerializable(NAVIGATION, nav);
        fragment.setArguments(arguments);
        return fragment;
    }

    public String getPath() {
        return mPath;
    }

    public DataObject obj() {
        return mObj;
    }

    /** Adds every value of the bundle to the query, as text. */
    public void setQueryByArgs(Bundle args) {
        for (String key : args.keySet()) {
            // A null value becomes the text "null", and an existing key is overwritten.
            mQuery.put(key, String.valueOf(args.get(key)));
        }
    }

    public String getQueryString(String key) {
        return mQuery.get(key);
    }

    /** "true" or "1" is true; a missing key gives the default. */
    public boolean getQueryBoolean(String key, boolean defaultValue) {
        String value = mQuery.get(key);
        // Any other value, such as "yes" or "", is false, not the default.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public int getQueryInt(String key, int defaultValue) {
        try {
            String value = mQuery.get(key);
            // For example, "12" gives 12, while "12a" gives the default.
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getQueryLong(String key, long defaultValue) {
        try {
            String value = mQuery.get(key);
            // For example, "12" gives 12, while "12a" gives the default.
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return "Nav{" + mPath + " " + mQuery + (mObj != null ? " " + mObj : "") + "}";
    }
}
