/*
 * A Robolectric test of the attendee API with LinkedIn import. It signs in to the attendee server
 * by username and password, imports a photo that first needs a LinkedIn sign-in, and imports the
 * profile. It then tries a photo import with a revoked token. Each callback appends its result to
 * the finished list in order, so the awaits count entries. The server's profile field holds the
 * body of the last profile update.
 */
package com.pritelor.integration.linkedin;

import static com.pritelor.integration.linkedin.LinkedInTestSupport.await;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.loginPage;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.redirect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pritelor.integration.linkedin.auth.AttendeeApiWithUsernamePasswordAndLinkedInImport;
import com.pritelor.integration.linkedin.data.LinkedInAccount;
import com.selbero.azimov.services.SocialNetwork;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** LinkedIn photo and profile imports reach the attendee's profile on the attendee server. */
@RunWith(RobolectricTestRunner.class)
public class LinkedInImportTest {
    @Rule
    public final LinkedInTestSupport.App app = new LinkedInTestSupport.App();

    @Test
    public void photoAfterSignInThenProfileAreStoredAndARevokedTokenFails() throws Exception {
        AttendeeApiWithUsernamePasswordAndLinkedInImport api = new AttendeeApiWithUsernamePasswordAndLinkedInImport(app.component);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> finished = new CopyOnWriteArrayList<>();
        // The password login adds the first callback entry.
        api.login("ann", "pw", finished::add);
        await(() -> finished.size() == 1);

        // The photo import first opens the LinkedIn sign-in, completed by the redirect below. Two
        // more entries arrive, null and then true, per the final assertion.
        api.importPhoto(activity, SocialNetwork.LINKEDIN, finished::add);
        redirect(loginPage(), "code=c1");
        await(() -> finished.size() == 3);
        JSONObject photo = app.server.profile;
        // The photo update carries exactly two fields, the picture URLs.
        assertEquals(Arrays.asList(2, "https://img.example/ann.jpg", "https://img.example/ann-big.jpg"),
                Arrays.asList(photo.length(), photo.get("picture_url"), photo.get("picture_big_url")));

        api.importProfileFromSocialNetwork(activity, SocialNetwork.LINKEDIN, finished::add);
        await(() -> finished.size() == 4);
        JSONObject profile = app.server.profile;
        assertEquals(Arrays.asList("Ann", "Lind", "Acme", "CTO", "Hi", "https://li.example/ann", "Oslo", "ann@example.com"),
                Arrays.asList(profile.get("first_name"), profile.get("last_name"), profile.get("company"), profile.get("job"),
                        profile.get("bio"), profile.get("linkedin"), profile.get("address"), profile.get("email")));
        // Skills are sent as external_tags, a JSON array in which each skill gives both
        // original_id and tag.
        assertEquals("[{\"original_id\":\"Kotlin\",\"tag\":\"Kotlin\"}]", profile.getString("external_tags"));

        // The token expires a minute ahead, so no refresh is tried. The server refuses it, the
        // import reports false and the account is cleared.
        app.component.getAccountManager().setAccount(new LinkedInAccount("ann1", "revoked", null, System.currentTimeMillis() + 60_000));
        api.importPhoto(activity, SocialNetwork.LINKEDIN, finished::add);
        await(() -> finished.size() == 5);
        assertEquals(Arrays.asList(true, null, true, true, false), finished);
        assertNull(app.component.getAccountManager().getAccount());
    }
}
