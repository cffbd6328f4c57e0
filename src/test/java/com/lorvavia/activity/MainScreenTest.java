/*
 * Covers the main screen: the drawer header and version labels, and the cart and notification
 * badges, for a guest and for a logged-in user. It also covers the back key's order of steps, the
 * call dialog, the feedback form, the night mode choice that restarts through the splash screen,
 * and the share and rate actions. header opens the drawer and returns the two header labels joined
 * by a space. Several tests start from main() and drawer(), then check the dialog or intent that
 * the action produced.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorvavia.AppTest;
import com.lorvavia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The main screen's drawer, badges, back key and drawer actions.
 */
public class MainScreenTest extends AppTest {
    private static String header(NithraBookStore_MainBookActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The header is read only after a second has passed with the drawer open.
        pass(1000);
        View head = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) head.findViewById(R.id.user_txt)).getText() + " " + ((TextView) head.findViewById(R.id.log_txt)).getText();
    }

    @Test
    public void drawerHeaderBadgesAndTheBackKey() throws Exception {
        NithraBookStore_MainBookActivity guest = main();
        assertEquals("Welcome, Guest", header(guest));
        assertEquals(View.GONE, guest.findViewById(R.id.cart_count).getVisibility());
        View head = ((NavigationView) guest.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("v.name : 1.1", text(head, R.id.vname_txt));
        assertEquals("v.code : 2", text(head, R.id.vcode_txt));

        String id = logIn("9876543210");
        // One cart item on the server, so the cart badge shows 1.
        post(new JSONObject().put("action", "add_to_cart").put("user_id", id).put("bookid", "1"));
        prefs.putString(guest, "book_profile_image", "female");
        SQLiteDatabase db = guest.openOrCreateDatabase("myDB", 0, null);
        for (int i = 0; i < 10; i++) {
            // Ten open notifications, which is more than the badge shows in full.
            db.execSQL("insert into noti_cal (title, isclose) values ('News', 0)");
        }
        // The controller is kept so that the screen can later be paused and resumed.
        ActivityController<NithraBookStore_MainBookActivity> controller = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        NithraBookStore_MainBookActivity main = controller.get();
        TextView cart = main.findViewById(R.id.cart_count);
        waitFor(() -> cart.getVisibility() == View.VISIBLE);
        assertEquals("1", cart.getText().toString());
        // A count above 9 is shown as 9+.
        assertEquals("9+", text(main, R.id.noti_count));
        db.execSQL("update noti_cal set isclose = 1 where id > 3");
        controller.pause().resume();
        // Ten rows were inserted and rows with id above 3 were closed, so 3 stay open if ids ran 1
        // to 10. The badge recounts on resume.
        assertEquals("3", text(main, R.id.noti_count));
        assertEquals("Hello, Anbu", header(main));
        ImageView avatar = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.slide_profile_img);
        // The female value in book_profile_image selects the female avatar resource.
        assertEquals(R.drawable.nithra_book_store_female_profile_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        main.onBackPressed();
        // The first back closes the drawer that header left open.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        main.onBackPressed();
        // Back on another tab returns to the first tab instead of exiting.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).select();
        drawer(main, R.id.my_home);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Only back on the first tab, with the drawer closed, asks before exiting.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to exit from this page ?", text(exit.findViewById(R.id.dialog_txt), 0));
        exit.findViewById(R.id.logout_no_btn).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void callShowsTheShopsNumbers() {
        NithraBookStore_MainBookActivity main = main();
        click(main, R.id.call_lay);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        LinearLayout numbers = ShadowDialog.getLatestDialog().findViewById(R.id.mobile_number_lay);
        // The call dialog lists two numbers, in order.
        assertEquals(2, numbers.getChildCount());
        assertEquals("+91 9876500001", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals("+91 9876500002", ((TextView) numbers.getChildAt(1)).getText().toString());
    }

    @Test
    public void feedbackChecksTheFormPostsAndThanks() {
        NithraBookStore_MainBookActivity main = main();
        drawer(main, R.id.feed_back);
        Dialog form = ShadowDialog.getLatestDialog();
        TextView mail = form.findViewById(R.id.mail_txt);
        TextView text = form.findViewById(R.id.feedback_txt);
        mail.setText("not-a-mail");
        text.setText("More poetry please");
        form.findViewById(R.id.send_btn).performClick();
        // The email is checked before the feedback text.
        assertEquals("Enter valid Email Id", ShadowToast.getTextOfLatestToast());
        mail.setText("reader@example.com");
        text.setText("  ");
        form.findViewById(R.id.send_btn).performClick();
        // Feedback made only of spaces counts as empty.
        assertEquals("Enter your Feedback", ShadowToast.getTextOfLatestToast());
        text.setText("More poetry please");
        form.findViewById(R.id.send_btn).performClick();
        waitFor(() -> !form.isShowing());
        assertEquals("Feedback was send, Thank you for your support", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.received("feedback").get(0);
        // The server receives the text form-encoded, so spaces arrive as '+'.
        assertEquals("More poetry please", sent.get("feedback").replace('+', ' '));
        assertEquals("reader@example.com", sent.get("email"));
        // The version code sent matches the one shown in the drawer header.
        assertEquals("2", sent.get("vcode"));
    }

    @Test
    public void darkModeRestartsThroughTheSplashScreen() throws Exception {
        // Screens that earlier tests left open would be recreated in the new night mode too.
        java.lang.reflect.Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // AppCompatDelegate keeps a static set of live delegates. Clearing it means a night mode
        // change recreates only the screens this test opens.
        open.setAccessible(true);
        ((java.util.Collection<?>) open.get(null)).clear();
        NithraBookStore_MainBookActivity main = main();
        drawer(main, R.id.dark_mode);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Choosing dark sets the default night mode and finishes the main screen, which restarts
        // through the splash screen.
        assertTrue(main.isFinishing());
        SplashScreen splash = next(main, SplashScreen.class);
        // The splash screen moves on only after its delay, so 1.5 s is passed first.
        pass(1500);
        NithraBookStore_MainBookActivity dark = next(splash, NithraBookStore_MainBookActivity.class);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Resetting the mode and starting the splash screen again shows that the saved choice is
        // applied on every start.
        assertEquals("a new start keeps the choice", AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        drawer(dark, R.id.dark_mode);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_light).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // a light choice holds from a new start on a phone whose system theme is dark
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The +night qualifier makes the system theme dark, so the light result below can only
        // come from the saved choice.
        RuntimeEnvironment.setQualifiers("+night");
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        pass(1500);
        NithraBookStore_MainBookActivity light = next(again, NithraBookStore_MainBookActivity.class);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, light.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void shareAndRateTheApp() {
        NithraBookStore_MainBookActivity main = main();
        drawer(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps the send intent in a chooser. The link is at the end of its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://short.example/app"));
        drawer(main, R.id.rate_us);
        assertEquals("market://details?id=com.lorvavia", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
