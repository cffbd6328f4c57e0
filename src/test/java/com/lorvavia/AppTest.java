package com.lorvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.lorvavia.activity.NithraBookStore_MainBookActivity;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: the server replacement runs once per JVM, outside Robolectric's
 * sandboxes, and starts each test empty. Requests run on worker threads and post back to the
 * main looper, so the helpers below idle it until a condition holds.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("shopserver").build();
        }
    }

    protected ShopServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final NithraBookStore_PrefValue prefs = new NithraBookStore_PrefValue();

    static {
        // As on Android, URL.getContent() gives the body's stream; the JDK would decode images.
        try {
            java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox in this JVM
        }
    }

    @Before
    public void startServer() {
        server = ShopServer.start();
        server.reset();
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the given time pass on the main looper. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Opens the main screen and waits for its home sections. */
    protected static NithraBookStore_MainBookActivity main() {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        ViewGroup sections = main.findViewById(R.id.main_lay);
        waitFor(() -> sections.getChildCount() > 0);
        return main;
    }

    /** Taps the drawer's item of the given id. */
    protected static void drawer(NithraBookStore_MainBookActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /** Opens the screen that from started last, as Android would, and checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Pulls the given layout down as a user would: its listener runs. */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The text of the TextView of the given id under parent, or of parent itself when id is 0. */
    protected static String text(View parent, int id) {
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id), 0);
    }

    /** Scrolls the list to the given row and returns its view once bound. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the question of the confirmation dialog shown last and answers yes. */
    protected static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.findViewById(R.id.dialog_txt), 0));
        dialog.findViewById(R.id.logout_yes_btn).performClick();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Posts the fields to data.php as the app does and returns the reply's first object. */
    protected static JSONObject post(JSONObject fields) throws JSONException {
        return new JSONArray(new NithraBookStore_HttpHandlerClass().makeServiceCall(NithraBookStore_Utils.data, fields)).getJSONObject(0);
    }

    /**
     * Logs in and registers a user of the given number with one address through the server, and
     * stores the prefs the app's login stores; returns the user id.
     */
    protected static String logIn(String mobile) throws JSONException {
        String id = post(new JSONObject().put("action", "login").put("mobilenumber", mobile)).getString("user_id");
        JSONObject reg = post(new JSONObject().put("action", "register").put("user_id", id).put("firstname", "Anbu")
                .put("email", "").put("mobilenumber1", mobile).put("mobilenumber2", "").put("addressid[0]", "")
                .put("addressline1[0]", "1 Car Street").put("state[0]", "Tamil Nadu").put("district[0]", "Chennai")
                .put("pincode[0]", "600001"));
        Context c = RuntimeEnvironment.getApplication();
        NithraBookStore_PrefValue prefs = new NithraBookStore_PrefValue();
        prefs.putString(c, "books_reg_status", "Registration complete");
        prefs.putString(c, "books_mobile_num", mobile);
        prefs.putString(c, "books_user_id", id);
        prefs.putString(c, "books_profile", reg.getString("profile"));
        prefs.putString(c, "books_address", reg.getString("address"));
        prefs.putString(c, "book_profile_name", "Anbu");
        prefs.putString(c, "delivery_address", reg.getJSONArray("address").getJSONObject(0).getString("id"));
        return id;
    }
}
