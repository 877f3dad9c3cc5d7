package com.selbero.azimov.util.alert;

import android.widget.Toast;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Util;

/** Short messages to the user. */
public final class AlertUtil {

    private AlertUtil() {
    }

    public static PopupAlert getPopupAlert() {
        return new PopupAlert();
    }

    /** A message shown briefly over any screen (a toast). */
    public static final class PopupAlert {
        private String text = "";

        public PopupAlert text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            // The toast is made on the main thread, so show() may be called from any thread.
            Util.runOnUiThread(() -> Toast.makeText(Controller.getContext(), text, Toast.LENGTH_LONG).show());
        }
    }
}
