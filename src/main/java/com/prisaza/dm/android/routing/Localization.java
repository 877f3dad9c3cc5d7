/*
 * Looks up an Android string resource by name through the shared static context, returning the
 * default when no context is set or no resource of that name exists.
 */
package com.prisaza.dm.android.routing;

import android.content.Context;
import android.content.res.Resources;

public class Localization {
    public static Context context;

    Localization() {
        super();
    }

    public String get(final String key, final String defaultValue) {
        Context ctx = context;
        if (ctx != null) {
            Resources res = ctx.getResources();
            int resId = res.getIdentifier(key, "string", ctx.getPackageName());
            if (resId != 0) {
                return res.getString(resId);
            }
        }
        return defaultValue;
    }
}
