/*
 * Signs an attendee in with a username and password. The dialog version collects both in two
 * stacked fields and passes them to the string version. That version builds a JSON body, sends it
 * to "auth/login" through the inherited signIn on a network thread, and reports the result to the
 * listener. Listeners can therefore see true, false, or null when the user cancels.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;

import org.json.JSONException;
import org.json.JSONObject;

/** An attendee API whose attendees sign in on the attendee server with username and password. */
public class AttendeeApiWithUsernamePassword extends AttendeeApi {

    /** Asks for username and password in a dialog; cancelling reports null. */
    @Override
    public void login(Activity activity, final OnFinishListener onFinishListener) {
        final EditText username = new EditText(activity);
        final EditText password = new EditText(activity);
        username.setHint(R.string.username);
        password.setHint(R.string.password);
        // The password variation only takes effect combined with the text class, and it masks the
        // typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(username);
        fields.addView(password);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.login)
                .setView(fields)
                .setPositiveButton(R.string.ok, (dialog, which) -> login(username.getText().toString(),
                        password.getText().toString(), onFinishListener))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // The listener may be null; cancel reports null rather than false, so callers
                    // can tell a dismissed dialog from a rejected sign-in.
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(null);
                    }
                })
                .show();
    }

    /** Signs in on the attendee server; reports whether it accepted the username and password. */
    public void login(String username, String password, final OnFinishListener onFinishListener) {
        // The listener is called on a network thread, not the caller's, so any UI work in it must
        // be moved to the main thread.
        ThreadManager.network().run(() -> {
            JSONObject body = new JSONObject();
            boolean success;
            try {
                body.put("username", username);
                body.put("password", password);
                success = signIn("auth/login", body);
            } catch (JSONException e) {
                // A failure to build the JSON body is reported as a failed sign-in instead of
                // escaping the worker thread.
                success = false;
            }
            if (onFinishListener != null) {
                onFinishListener.onFinish(success);
            }
        });
    }
}
