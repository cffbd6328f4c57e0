/*
 * Drives login by phone number and OTP, and the registration of a new user, through the real
 * screens and against the test server. enterNumber and enterOtp chain the screens: number screen,
 * then OTP screen, then whichever screen the flow opens next. enterOtp reads the code the app
 * saved under books_reg_otp instead of knowing it in advance. pick and fillAddress work the state
 * and district search dialogs in order, because the district picker needs a state first. Each test
 * then checks both the prefs the app wrote and what the server now returns.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.searchdialog.core.NithraBookStore_BaseSearchDialogCompat;
import com.lorvavia.supports.NithraBookStore_SupportStrings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login by phone number and OTP and the registration of a new user.
 */
public class LoginTest extends AppTest {

    @Test
    public void returningUserLogsInFromAddToCartMergesTheGuestWishlistAndOpensTheCart() throws Exception {
        String id = logIn("9876543210");
        // Clearing the app prefs makes the app a guest again, while the server still knows this
        // number as a returning user.
        app.getSharedPreferences("nithra_book_store_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        SQLiteDatabase fav = main.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        // A guest wishlist row in the local fav_db, which the login is expected to move to the
        // server.
        fav.execSQL("Insert into fav_table(id,bookid) values(null,?)", new Object[]{"3"});

        ViewGroup sections = main.findViewById(R.id.main_lay);
        // Sections are added asynchronously. The second child holds the first book row.
        waitFor(() -> sections.getChildCount() > 1);
        RecyclerView row = sections.getChildAt(1).findViewById(R.id.module_list);
        waitFor(() -> row.findViewHolderForAdapterPosition(0) != null);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cart_imgg).performClick();
        // peek leaves the started intent in place, so next can still take it while the book id is
        // kept for the cart check.
        String book = shadowOf(main).peekNextStartedActivity().getStringExtra("book_id");
        NithraBookStore_Main_otp otp = enterNumber(next(main, NithraBookStore_Main_num_reg.class), "9876543210");
        // A known number goes from the OTP screen to the main screen, which then goes on to the
        // cart because the login began from add to cart.
        NithraBookStore_MainBookActivity home = enterOtp(otp, NithraBookStore_MainBookActivity.class);
        next(home, NithraBookStore_Cart_list.class);

        assertEquals(id, prefs.getString(app, "books_user_id"));
        assertEquals("Anbu", prefs.getString(app, "book_profile_name"));
        // The delivery address defaults to the id of the first address the server returned.
        assertEquals(new JSONArray(prefs.getString(app, "books_address")).getJSONObject(0).getString("id"), prefs.getString(app, "delivery_address"));
        // The merge empties the local wishlist and leaves book 3 on the server.
        assertEquals(0, fav.rawQuery("select bookid from fav_table", null).getCount());
        assertEquals("3", post(new JSONObject().put("action", "get_wishlist").put("user_id", id)).getString("bookid"));
        JSONObject cart = post(new JSONObject().put("action", "get_user_cart").put("user_id", id));
        // The book whose cart icon was tapped is the first cart item.
        assertEquals(book, cart.getJSONArray("cart_list").getJSONObject(0).getString("item_id"));
    }

    @Test
    public void numberAndOtpAreCheckedAndResendWaitsForItsCountdown() throws Exception {
        // The action extra must reach the profile screen as login_action.
        NithraBookStore_Main_num_reg reg = Robolectric.buildActivity(NithraBookStore_Main_num_reg.class,
                new Intent(app, NithraBookStore_Main_num_reg.class).putExtra("action", "my_orders")).setup().get();
        click(reg, R.id.log_butt);
        assertEquals("Enter your mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.num_txt)).setText("5123456789");
        click(reg, R.id.log_butt);
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());

        NithraBookStore_Main_otp otp = enterNumber(reg, "9123456789");
        EditText code = otp.findViewById(R.id.otp_txt);
        click(otp, R.id.submit_txt);
        assertEquals(NithraBookStore_SupportStrings.enterOtp, ShadowToast.getTextOfLatestToast());
        // Two wrong codes: one too short, and a four-digit code picked so that it can never equal
        // the code that was sent. If 1111 was sent, 2222 is tried; otherwise 1111.
        for (String wrong : new String[]{"12", prefs.getString(app, "books_reg_otp").equals("1111") ? "2222" : "1111"}) {
            code.setText(wrong);
            click(otp, R.id.submit_txt);
            assertEquals(NithraBookStore_SupportStrings.enterCorrectOtp, ShadowToast.getTextOfLatestToast());
        }
        // No wrong or empty code may open a screen.
        assertNull(shadowOf(otp).getNextStartedActivity());

        TextView resend = otp.findViewById(R.id.resend_txt);
        // At 30 s the countdown is still running, so resend stays disabled and shows the time
        // left.
        pass(30000);
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("Resend OTP : "));
        // After 30 s + 61 s = 91 s in all, the countdown has ended and the plain label is back.
        pass(61000);
        assertEquals("Resend OTP", resend.getText().toString());
        resend.performClick();
        waitFor(() -> "OTP has been resend".equals(ShadowToast.getTextOfLatestToast()));
        // A resend starts the countdown again.
        assertFalse(resend.isEnabled());

        // This number has no profile yet, so the correct OTP opens the profile screen in
        // registration mode.
        NithraBookStore_Main_profile profile = enterOtp(otp, NithraBookStore_Main_profile.class);
        assertEquals("main_otp", profile.getIntent().getStringExtra("call_from"));
        assertEquals("my_orders", profile.getIntent().getStringExtra("login_action"));
    }

    @Test
    public void newUserRegistersWithTwoAddressesAndGoesOnToMyAccount() throws Exception {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        // A guest wishlist book that registration must carry over to the server.
        main.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null).execSQL("Insert into fav_table(id,bookid) values(null,?)", new Object[]{"5"});
        // My account from the drawer, as a guest, leads to the number screen first.
        drawer(main, R.id.my_account);
        NithraBookStore_Main_otp otp = enterNumber(next(main, NithraBookStore_Main_num_reg.class), "9123456789");
        NithraBookStore_Main_profile profile = enterOtp(otp, NithraBookStore_Main_profile.class);
        assertEquals("Registration", profile.getSupportActionBar().getTitle());
        assertEquals("Register", text(profile, R.id.submit_txt));
        // The registration form comes pre-filled with the verified number.
        assertEquals("9123456789", text(profile, R.id.num1_edit));

        type(profile, R.id.name_edit, "Kavi");
        type(profile, R.id.mail_edit, "kavi@example.com");
        fillAddress(profile, R.id.address_edit, "2 Beach Road", R.id.state_edit, "Kerala", R.id.dist_edit, "Ernakulam", R.id.pin_edit, "682001");
        // The add address card reveals the second set of address fields, whose ids end in 1.
        click(profile, R.id.add_address_card);
        fillAddress(profile, R.id.address_edit1, "9 Temple Street", R.id.state_edit1, "Tamil Nadu", R.id.dist_edit1, "Madurai", R.id.pin_edit1, "625001");
        click(profile, R.id.submitt);
        // Submitting posts to the server asynchronously, so the check waits for the next screen to
        // start.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        NithraBookStore_MainBookActivity home = next(profile, NithraBookStore_MainBookActivity.class);
        // After registration the main screen goes on to the account page that the drawer asked
        // for.
        NithraBookStore_Main_profile_Books account = next(home, NithraBookStore_Main_profile_Books.class);
        assertEquals("Kavi", text(account, R.id.name_edit));

        String id = prefs.getString(app, "books_user_id");
        JSONObject saved = post(new JSONObject().put("action", "get_profile").put("user_id", id));
        assertEquals("Kavi", saved.getJSONArray("profile").getJSONObject(0).getString("firstname"));
        JSONArray addresses = saved.getJSONArray("address");
        assertEquals(2, addresses.length());
        assertEquals("Ernakulam", addresses.getJSONObject(0).getString("district"));
        assertEquals("Madurai", addresses.getJSONObject(1).getString("district"));
        // The first saved address becomes the delivery address.
        assertEquals(addresses.getJSONObject(0).getString("id"), prefs.getString(app, "delivery_address"));
        assertEquals("Registration complete", prefs.getString(app, "books_reg_status"));
        assertEquals("5", post(new JSONObject().put("action", "get_wishlist").put("user_id", id)).getString("bookid"));
    }

    @Test
    public void registrationChecksEachField() throws Exception {
        // Sets up the state the OTP screen would leave behind: a server user, the number in prefs,
        // and the extras it passes to the profile screen.
        String id = post(new JSONObject().put("action", "login").put("mobilenumber", "9123456789")).getString("user_id");
        prefs.putString(app, "books_mobile_num", "9123456789");
        NithraBookStore_Main_profile profile = Robolectric.buildActivity(NithraBookStore_Main_profile.class,
                new Intent(app, NithraBookStore_Main_profile.class).putExtra("call_from", "main_otp").putExtra("login_action", "")
                        .putExtra("book_id", "").putExtra("user_id", id)).setup().get();
        // Each submit shows the first failing check only, so the fields are filled one at a time
        // in the order they are checked.
        submitExpecting(profile, "Enter Name");
        type(profile, R.id.name_edit, "Kavi");
        type(profile, R.id.num2_edit, "12345");
        submitExpecting(profile, "Enter valid Mobile Number");
        // The second number and the email are checked only when filled, so clearing them lets the
        // next checks run.
        type(profile, R.id.num2_edit, "");
        type(profile, R.id.mail_edit, "kavi@");
        submitExpecting(profile, "Enter valid Email Id");
        type(profile, R.id.mail_edit, "");
        submitExpecting(profile, "Enter Address");
        type(profile, R.id.address_edit, "2 Beach Road");
        submitExpecting(profile, "Select State");
        click(profile, R.id.dist_edit);
        // The district picker refuses to open before a state is chosen.
        assertEquals("Select State", ShadowToast.getTextOfLatestToast());
        click(profile, R.id.state_edit);
        pick("Kerala");
        submitExpecting(profile, "Select District");
        click(profile, R.id.dist_edit);
        pick("Ernakulam");
        submitExpecting(profile, "Enter Pincode");
        type(profile, R.id.pin_edit, "0");
        // A leading 0 is rejected as it is typed, leaving the pincode field empty.
        assertEquals("", text(profile, R.id.pin_edit));
        type(profile, R.id.pin_edit, "68200");
        // Five digits are not a valid pincode. Six are accepted below.
        submitExpecting(profile, "Enter valid Pincode");
        type(profile, R.id.pin_edit, "682001");
        click(profile, R.id.add_address_card);
        // Once the second address is opened, its empty fields are required too.
        submitExpecting(profile, "Enter Address");
        // No failed submit may open a screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    private NithraBookStore_Main_otp enterNumber(NithraBookStore_Main_num_reg reg, String number) {
        ((EditText) reg.findViewById(R.id.num_txt)).setText(number);
        click(reg, R.id.log_butt);
        // The number is posted asynchronously, so the check waits until the OTP screen is started
        // before checking the toast.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals(NithraBookStore_SupportStrings.otpSentToMobile, ShadowToast.getTextOfLatestToast());
        return next(reg, NithraBookStore_Main_otp.class);
    }

    /** Types the OTP the server sent and opens the screen that follows. */
    private <T extends Activity> T enterOtp(NithraBookStore_Main_otp otp, Class<T> cls) {
        ((EditText) otp.findViewById(R.id.otp_txt)).setText(prefs.getString(app, "books_reg_otp"));
        click(otp, R.id.submit_txt);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return next(otp, cls);
    }

    /**
     * The state must be picked before the district, because the district picker refuses to open
     * without a state.
     */
    private static void fillAddress(Activity a, int line, String text, int state, String stateName, int district, String districtName, int pin, String code) {
        type(a, line, text);
        click(a, state);
        pick(stateName);
        click(a, district);
        pick(districtName);
        type(a, pin, code);
    }

    /** Searches the open search dialog for name and taps the one row left. */
    static void pick(String name) {
        // The search dialog opens asynchronously, so the check waits until the latest dialog is
        // that search dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NithraBookStore_BaseSearchDialogCompat && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's root layout holds the search field as child 1 and the result list as child
        // 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(name);
        ListView list = (ListView) root.getChildAt(2);
        // The name must narrow the list to exactly one row, so an ambiguous or unknown name fails
        // here.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Picking a row closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static void submitExpecting(Activity a, String toast) {
        click(a, R.id.submitt);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
