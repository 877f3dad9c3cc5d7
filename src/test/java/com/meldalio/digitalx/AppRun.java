package com.meldalio.digitalx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): the host's part of a run under Robolectric. The app
 * ({@code Controller} and its product) comes from the manifest; this class copies the given
 * input in, opens the manifest's launcher (with {@code -Dapp.path}, on that path; when it starts
 * the activity registered for the path and finishes, that activity), lets it settle for
 * {@code -Dapp.settle} seconds, then prints the screen's view tree (a dialog's, when one is
 * showing over it) and saves it as {@code target/app-run.png}. Input: {@code -Dapp.content},
 * {@code -Dapp.userdata} (database files) and {@code -Dapp.settings} (a file of {@code key=value}
 * lines for the settings table).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String content = System.getProperty("app.content");
        if (content != null) {
            // Copied before the database is opened, so it reads the given file. REPLACE_EXISTING
            // overwrites a file left by an earlier run.
            Files.copy(new File(content).toPath(), app.getDatabasePath(Database.FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
            Database.setHandle(Database.openContent(app));
        }
        String userData = System.getProperty("app.userdata");
        if (userData != null) {
            // The user-data file is only copied here, not opened.
            Files.copy(new File(userData).toPath(), app.getDatabasePath(UserData.FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String settings = System.getProperty("app.settings");
        if (settings != null) {
            List<String> lines = Files.readAllLines(new File(settings).toPath());
            for (String line : lines) {
                // Lines with no '=', or with '=' first, are skipped. Key and value are trimmed.
                // Example: " theme = dark " stores key "theme", value "dark".
                int equals = line.indexOf('=');
                if (equals > 0) {
                    ContentValues values = new ContentValues();
                    values.put("key", line.substring(0, equals).trim());
                    values.put("value", line.substring(equals + 1).trim());
                    Database.getDB().getdb().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("app.path") != null) {
            // The path goes in as a String under the Nav extra key.
            launcher.putExtra(Nav.NAVIGATION, System.getProperty("app.path"));
        }
        Activity activity = start(launcher);
        // A launcher that starts another activity and finishes is followed once, to that activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && started != null) {
            activity = start(started);
        }
        // Settles for 10 seconds by default. Each step runs the main looper for 100 ms of its
        // clock and sleeps 100 ms of real time, so background threads such as the image loader can
        // finish and post.
        long end = System.currentTimeMillis() + Long.getLong("app.settle", 10) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        // A dialog that is showing is captured in place of the activity behind it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        print(root, "");
        // At least 1x1, since createBitmap rejects a zero size.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/app-run.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Builds and sets up the activity that the Intent names. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The Intent must name an explicit component; its class is loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource name are printed in hex.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
