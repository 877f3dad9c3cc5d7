package com.selbero.azimov.util;

import android.content.Context;
import android.content.Intent;

import com.pritelor.core.activity.NavActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;

/** Opens screens: each Nav is shown by a new {@link NavActivity}, or by the activity registered for its path. */
public final class ReplaceInfoUtil {

    private ReplaceInfoUtil() {
    }

    /** Opens the object's details screen. */
    public static void post(DataObject dataObject) {
        post(new Nav(dataObject));
    }

    public static void post(Nav nav) {
        post(nav, false);
    }

    /**
     * Opens the screen of the Nav. {@code newScreen} asks for a screen of its own rather than a
     * replaced pane; this app has no panes, so every Nav gets its own screen.
     */
    public static void post(Nav nav, boolean newScreen) {
        Context context = Controller.getContext();
        Class<?> activity = Nav.getActivityClass(nav);
        // Paths with no registered activity fall back to NavActivity.
        Intent intent = new Intent(context, activity != null ? activity : NavActivity.class);
        intent.putExtra(Nav.NAVIGATION, nav);
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
