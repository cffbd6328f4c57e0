/*
 * Drives the account screens end to end against the test server: the profile summary reached from
 * the drawer, the profile edit form, and the address list with its add, choose, edit and delete
 * paths. Each test logs a user in through the server first, sometimes registers a second address
 * with a direct post, and adjusts the stored prefs so the screen opens in the wanted state. Forms
 * go through saveAndReturn, which waits for the form to finish, checks its toast and then pauses
 * and resumes the screen behind it so that screen shows what was saved.
 */
package com.lorvavia.activity;

import static com.lorvavia.activity.LoginTest.pick;
import static com.lorvavia.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My account, editing the profile and the delivery addresses.
 */
public class AccountTest extends AppTest {

    @Test
    public void myAccountShowsTheProfileAndItsLinks() throws Exception {
        String id = logIn("9876543210");
        // Registering again with addressid[0] set to the existing id and an empty addressid[1]
        // keeps the first address and adds a second; the reply lists both.
        JSONObject two = post(new JSONObject().put("action", "register").put("user_id", id).put("firstname", "Anbu")
                .put("mobilenumber1", "9876543210").put("addressid[0]", prefs.getString(app, "delivery_address"))
                .put("addressline1[0]", "1 Car Street").put("addressid[1]", "").put("addressline1[1]", "9 Temple Street")
                .put("district[1]", "Madurai").put("state[1]", "Tamil Nadu").put("pincode[1]", "625001"));
        // Makes the second address the delivery one, so the summary must show it rather than the
        // first.
        prefs.putString(app, "delivery_address", ids(two.getString("address"))[1]);
        NithraBookStore_Main_profile_Books account = openMyAccount();
        assertEquals("Anbu", text(account, R.id.name_edit));
        assertEquals("9876543210", text(account, R.id.mobile_edit_1));
        // The second number and the email were sent empty, so their fields are hidden.
        assertEquals(View.GONE, account.findViewById(R.id.mobile_edit_2).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.email_edit).getVisibility());
        assertEquals("9 Temple Street\nMadurai\nTamil Nadu\n625001", text(account, R.id.address_txt));

        // The address and order links are checked only by the class they start; the edit link also
        // carries call_from, so it is opened with next.
        click(account, R.id.view_address_txt);
        assertEquals(NithraBookStore_AddressViewActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        click(account, R.id.view_my_orders_txt);
        assertEquals(NithraBookStore_MyOrders_list.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        click(account, R.id.edit_profile);
        assertEquals("profile_edit", next(account, NithraBookStore_Main_profile.class).getIntent().getStringExtra("call_from"));
    }

    @Test
    public void myAccountOfAUserTheServerDoesNotKnowOpensNothing() {
        // A user id the server holds no profile for: the drawer's account item must end its
        // progress dialog without starting any screen.
        prefs.putString(app, "books_reg_status", "Registration complete");
        prefs.putString(app, "books_user_id", "99");
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        drawer(main, R.id.my_account);
        // Waits on the shared progress dialog, since no started screen is expected to wait for.
        waitFor(() -> !NithraBookStore_Utils.mProgress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editProfileSavesTheNameAndTheChosenAvatar() throws Exception {
        String id = logIn("9876543210");
        // The controller is kept so the account screen can be paused and resumed after the form
        // finishes, as when a user returns to it.
        ActivityController<NithraBookStore_Main_profile_Books> controller = Robolectric.buildActivity(NithraBookStore_Main_profile_Books.class).setup();
        NithraBookStore_Main_profile_Books account = controller.get();
        click(account, R.id.edit_profile);
        NithraBookStore_Main_profile edit = next(account, NithraBookStore_Main_profile.class);
        assertEquals("Edit Profile", edit.getSupportActionBar().getTitle());
        assertEquals("Anbu", text(edit, R.id.name_edit));
        type(edit, R.id.name_edit, "Anbu Selvan");
        type(edit, R.id.mail_edit, "anbu@example.com");
        click(edit, R.id.profile_edit_img);
        // The avatar picker is a dialog; tapping its female option chooses that image.
        ShadowDialog.getLatestDialog().findViewById(R.id.female_profile).performClick();
        saveAndReturn(edit, "Your profile was submitted successfully", controller);
        assertEquals("Anbu Selvan", text(account, R.id.name_edit));
        assertEquals("anbu@example.com", text(account, R.id.email_edit));
        assertEquals(View.VISIBLE, account.findViewById(R.id.email_edit).getVisibility());
        ImageView avatar = account.findViewById(R.id.profile_photo_img);
        // getCreatedFromResId tells which drawable resource the image view shows now.
        assertEquals(R.drawable.nithra_book_store_female_profile_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Reads the profile back from the server to check the save reached it and left the single
        // address in place.
        JSONObject saved = post(new JSONObject().put("action", "get_profile").put("user_id", id));
        assertEquals("Anbu Selvan", saved.getJSONArray("profile").getJSONObject(0).getString("firstname"));
        assertEquals(1, saved.getJSONArray("address").length());

        // A second edit changes only the second number; the avatar must stay the one chosen
        // before.
        click(account, R.id.edit_profile);
        NithraBookStore_Main_profile again = next(account, NithraBookStore_Main_profile.class);
        type(again, R.id.num2_edit, "9123456789");
        saveAndReturn(again, "Your profile was submitted successfully", controller);
        assertEquals("9123456789", text(account, R.id.mobile_edit_2));
        assertEquals(R.drawable.nithra_book_store_female_profile_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addressesAreAddedChosenEditedAndDeleted() throws Exception {
        String id = logIn("9876543210");
        ActivityController<NithraBookStore_AddressViewActivity> controller = Robolectric.buildActivity(NithraBookStore_AddressViewActivity.class).setup();
        NithraBookStore_AddressViewActivity view = controller.get();
        // A fresh login has one address, so the second card is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.address_2_card).getVisibility());

        click(view, R.id.add_address_card);
        NithraBookStore_Main_profile add = next(view, NithraBookStore_Main_profile.class);
        assertEquals("Add Address", add.getSupportActionBar().getTitle());
        type(add, R.id.address_edit1, "9 Temple Street");
        // State and district are picked from lists with LoginTest's pick helper rather than typed.
        click(add, R.id.state_edit1);
        pick("Tamil Nadu");
        click(add, R.id.dist_edit1);
        pick("Madurai");
        type(add, R.id.pin_edit1, "625001");
        saveAndReturn(add, "Address added successfully", controller);
        // With two addresses the second card shows and the add card is hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.address_2_card).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.add_address_card).getVisibility());
        assertEquals("9 Temple Street\nMadurai\nTamil Nadu\n625001\n", text(view, R.id.address_2));
        // Address ids in server order, from the prefs the add refreshed; ids[1] is the new
        // address.
        String[] ids = ids(prefs.getString(app, "books_address"));

        // Tapping a card makes its address the delivery one; only the other address may then be
        // deleted, so its delete icon shows while the chosen one's is hidden.
        click(view, R.id.address_2_card);
        assertEquals(ids[1], prefs.getString(app, "delivery_address"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.check_address_2).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.delete_address_1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.delete_address_2).getVisibility());

        click(view, R.id.edit_address_2);
        NithraBookStore_Main_profile edit = next(view, NithraBookStore_Main_profile.class);
        assertEquals("Change Address", edit.getSupportActionBar().getTitle());
        assertEquals("9 Temple Street", text(edit, R.id.address_edit1));
        type(edit, R.id.address_edit1, "10 Temple Street");
        saveAndReturn(edit, "Address saved successfully", controller);
        assertEquals("10 Temple Street\nMadurai\nTamil Nadu\n625001\n", text(view, R.id.address_2));

        // Deleting the first address leaves the edited one, which moves up into the first card and
        // stays the delivery address.
        click(view, R.id.delete_address_1);
        confirm();
        waitFor(() -> view.findViewById(R.id.address_2_card).getVisibility() == View.GONE);
        assertEquals("10 Temple Street\nMadurai\nTamil Nadu\n625001\n", text(view, R.id.address_1));
        assertEquals(ids[1], prefs.getString(app, "delivery_address"));
        // The server must now hold just that one address.
        JSONArray left = post(new JSONObject().put("action", "get_profile").put("user_id", id)).getJSONArray("address");
        assertEquals(1, left.length());
        assertEquals(ids[1], left.getJSONObject(0).getString("id"));
    }

    @Test
    public void theServerKeepsTheLastAddressAndTheAppSaysSo() throws Exception {
        String id = logIn("9876543210");
        // The server is given two addresses and then drops the first through a direct post, so the
        // app's stored list holds two while the server holds one.
        JSONObject two = post(new JSONObject().put("action", "register").put("user_id", id).put("firstname", "Anbu")
                .put("addressid[0]", prefs.getString(app, "delivery_address")).put("addressline1[0]", "1 Car Street")
                .put("addressid[1]", "").put("addressline1[1]", "9 Temple Street"));
        prefs.putString(app, "books_address", two.getString("address"));
        String[] ids = ids(two.getString("address"));
        post(new JSONObject().put("action", "delete_address").put("user_id", id).put("delid", ids[0]));

        NithraBookStore_AddressViewActivity view = Robolectric.buildActivity(NithraBookStore_AddressViewActivity.class).setup().get();
        // Deleting the only address left on the server is refused with the primary-address
        // message, and the screen then shows only that address, still as the delivery one.
        click(view, R.id.delete_address_2);
        confirm();
        waitFor(() -> NithraBookStore_SupportStrings.addressPrimary.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view.findViewById(R.id.address_2_card).getVisibility());
        assertTrue(text(view, R.id.address_1).startsWith("9 Temple Street"));
        assertEquals(ids[1], prefs.getString(app, "delivery_address"));
    }

    @Test
    public void theAddressScreenOpensWithNoStoredAddress() throws Exception {
        logIn("9876543210");
        // An empty JSON array in the prefs: the screen must open with just the add card.
        prefs.putString(app, "books_address", "[]");
        NithraBookStore_AddressViewActivity view = Robolectric.buildActivity(NithraBookStore_AddressViewActivity.class).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.add_address_card).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.address_2_card).getVisibility());
    }

    /**
     * Goes through the drawer as a user would; the item fetches the profile from the server first,
     * so the test waits until a screen has been started before taking it.
     */
    private NithraBookStore_Main_profile_Books openMyAccount() {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        drawer(main, R.id.my_account);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, NithraBookStore_Main_profile_Books.class);
    }

    /**
     * Used for every form here; the pause and resume on back makes the screen underneath reload so
     * its assertions see the saved values.
     */
    private static void saveAndReturn(Activity form, String toast, ActivityController<?> back) {
        click(form, R.id.submitt);
        waitFor(form::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        back.pause().resume();
    }

    private static void confirm() {
        confirm("Are you sure want to remove the address ?");
    }

    /**
     * Collects the id of each address object in the JSON array, in order.
     */
    private static String[] ids(String addresses) throws Exception {
        JSONArray a = new JSONArray(addresses);
        String[] ids = new String[a.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.getJSONObject(i).getString("id");
        }
        return ids;
    }
}
