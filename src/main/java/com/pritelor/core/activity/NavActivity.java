package com.pritelor.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

/**
 * Shows one screen: the fragment registered for the path of its Intent's extra "navigation"
 * (a {@link Nav}, or a Uri or text "/path?key=value...", see {@link Nav#fromUri}), which gets
 * the Nav in its arguments; with none it shows {@link #HOME_PATH}. A path registered to an
 * activity ({@link Nav#getActivityClass}) starts that activity with the Nav instead, and this one
 * finishes. The query value "title" becomes the activity's title. Results and permission results
 * of requests the activity itself made (plain request codes) go on to the fragment; those the
 * fragment made reach it directly. Home (up) goes back.
 */
public class NavActivity extends AppCompatActivity {

    /** The screen shown when the activity is opened with no navigation, e.g. from the launcher. */
    public static final String HOME_PATH = "/maps";

    private Nav mNav;

    public Nav getNav() {
        return mNav;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.nav_container);
        setContentView(container);

        // An intent without extras leaves navigation null, and the home path is shown.
        Object navigation = getIntent().getExtras() == null ? null : getIntent().getExtras().get(Nav.NAVIGATION);
        if (navigation instanceof Nav) {
            mNav = (Nav) navigation;
        } else if (navigation instanceof Uri) {
            mNav = Nav.fromUri((Uri) navigation);
        } else if (navigation != null) {
            // Any other type is turned into text and parsed as "/path?key=value".
            mNav = Nav.fromUri(Uri.parse(navigation.toString()));
        }
        if (mNav == null) {
            // Also covers a navigation value that fromUri could not turn into a Nav.
            mNav = new Nav(HOME_PATH);
        }
        Class<?> activity = Nav.getActivityClass(mNav);
        if (activity != null) {
            // The resolved Nav is passed on, so a text or Uri navigation reaches the activity
            // already parsed.
            startActivity(new Intent(this, activity).putExtra(Nav.NAVIGATION, mNav));
            finish();
            // Returns before the title and fragment are set, since this activity is finishing.
            return;
        }
        String title = mNav.getQueryString("title");
        if (title != null) {
            setTitle(title);
        }
        // After a recreation the fragment manager restores the fragment itself; adding another
        // would stack two.
        if (savedInstanceState == null) {
            Fragment fragment = Nav.createFragment(mNav);
            if (fragment != null) {
                // commitNow attaches the fragment before onCreate returns, so getFragment finds it
                // at once.
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment).commitNow();
            }
        }
    }

    private Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.nav_container);
    }

    /** Request codes of the activity's own requests fit in 16 bits; the fragments' do not. */
    private static boolean isOwnRequest(int requestCode) {
        // A fragment's request carries its index in the upper 16 bits. For example, 5 counts as
        // own and 0x00010005 does not.
        return (requestCode & 0xffff0000) == 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragment();
        // super already delivers the fragment's own requests; forwarding them here as well would
        // deliver them twice.
        if (fragment != null && isOwnRequest(requestCode)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragment();
        if (fragment != null && isOwnRequest(requestCode)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back, returning to the previous screen rather than a parent activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
