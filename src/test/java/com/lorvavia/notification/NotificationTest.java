/*
 * Sends push messages through the app's messaging service in the way Firebase delivers them. It
 * then follows each message through the shown notification, the unread badge on the main screen,
 * the inbox list, the message screen, deletion and sharing. push builds the MESSAGING_EVENT
 * intent. deliver checks that the manifest routes it to NithraBookStore_MessagingService, runs one
 * start command and waits until the service stops itself, so later steps see the stored message.
 * The token test starts the Firebase init provider and counts the token posts the server receives.
 */
package com.lorvavia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_Books_View;
import com.lorvavia.activity.NithraBookStore_Books_list;
import com.lorvavia.activity.NithraBookStore_MainBookActivity;
import com.lorvavia.activity.NotificationListActivity;
import com.lorvavia.activity.NotificationViewActivity;
import com.lorvavia.supports.TextDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * A push is stored and shown, counted on the main screen, listed, read, deleted and shared.
 */
public class NotificationTest extends AppTest {

    /** Delivers a push as Firebase does: an Intent to the app's messaging service. */
    private void push(String bm, String message, String type, String url) {
        // bm is the message title shown in the list and the notification; type bt gives a text
        // message and bi an image one; ntype is always bm here.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", "Book Store").putExtra("bm", bm).putExtra("message", message)
                .putExtra("type", type).putExtra("ntype", "bm").putExtra("url", url));
    }

    /** Starts the service the manifest names for the Intent and waits until it stops itself. */
    private void deliver(Intent intent) {
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        // Fails early if the manifest does not route the intent to this service.
        assertEquals(NithraBookStore_MessagingService.class.getName(), service.serviceInfo.name);
        // startCommand(0, 1) passes flags 0 and start id 1.
        NithraBookStore_MessagingService s = Robolectric.buildService(NithraBookStore_MessagingService.class, intent).create().startCommand(0, 1).get();
        // Waits until the service has stopped itself, which marks the end of its work.
        waitFor(() -> shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void theDeviceTokenIsRegisteredOnceAndSentAgainWhenItChanges() {
        // Setting up the init provider starts Firebase, which starts a service intent carrying the
        // token; deliver handles it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        deliver(shadowOf(app).getNextStartedService());
        String token = prefs.getString(app, "token");
        assertFalse(token.isEmpty());

        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        // Waits for fcm_update to reach 2, then expects exactly one token post, with regId and
        // vcode 2.
        waitFor(() -> prefs.getInt(app, "fcm_update") == 2);
        assertEquals(1, server.received("token").size());
        Map<String, String> register = server.received("token").get(0);
        assertEquals(token, register.get("regId"));
        assertEquals("2", register.get("vcode"));
        assertEquals(1, prefs.getInt(app, "isvalid2"));

        // A second start must not post the token again.
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        pass(500);
        assertEquals(1, server.received("token").size());

        // the platform rotates the token: the next start sends the new one to update.php
        app.getSharedPreferences("firebase_messaging_stub", Context.MODE_PRIVATE).edit().clear().commit();
        // With the stored stub preferences cleared, asking for a token again gives a different
        // one, delivered through a new service start.
        FirebaseMessaging.getInstance().getToken();
        deliver(shadowOf(app).getNextStartedService());
        String changed = prefs.getString(app, "token");
        assertFalse(changed.equals(token));
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        waitFor(() -> prefs.getInt(app, "fcm_update") == 2 && server.received("token").size() == 2);
        // The update post names the field regid in lower case, unlike regId in the first
        // registration.
        assertEquals(changed, server.received("token").get(1).get("regid"));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static View row(ListView list, int position) {
        // A ListView has no children until it is laid out, so it is measured and laid out at
        // 1080×1920 before each read; a row beyond that height would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void aPushIsShownCountedListedAndRead() {
        push("New arrivals this week", "<p>jkpo; books</p>", "bt", "");
        // A bi push with an image url gives a picture notification; its message here is a page
        // url.
        push("Offer on poetry", "https://www.books-shop.example/books-shop/page.php?id=about", "bi", "https://books-shop.example/images/cover/2.png");
        assertEquals(2, shown().size());
        Notification text = shown().get(0);
        // The big text of the notification is bm, not the message body.
        assertEquals("New arrivals this week", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue(shown().get(1).extras.containsKey(Notification.EXTRA_PICTURE));

        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.noti_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts the unread messages: two.
        assertEquals("2", badge.getText().toString());

        main.findViewById(R.id.noti_lay).performClick();
        NotificationListActivity inbox = next(main, NotificationListActivity.class);
        ListView list = inbox.findViewById(R.id.notification_list);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        // The list is newest first, so the second push is row 0.
        assertEquals("Offer on poetry", text(first, R.id.textView1));
        // The time is two digits, two digits and four digits separated by slashes, then a 12-hour
        // time with AM or PM.
        assertTrue(text(first, R.id.time_txt).matches("\\d\\d/\\d\\d/\\d{4} +\\d\\d:\\d\\d [AP]M"));
        assertTrue(((ImageView) first.findViewById(R.id.image_view)).getDrawable() instanceof TextDrawable);

        row(list, 1).performClick();
        NotificationViewActivity view = next(inbox, NotificationViewActivity.class);
        assertEquals("New arrivals this week", text(view, R.id.sticky));
        WebView web = view.findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // A bt message's HTML is loaded into the WebView with loadDataWithBaseURL, wrapped in a
        // page that names baamini.ttf.
        assertTrue(page.contains("<p>jkpo; books</p>") && page.contains("baamini.ttf"));

        // Links in a message are routed by form: a book.php link opens Books_View, a books list
        // link opens Books_list, and any other link goes to an ACTION_VIEW intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.bookstore.example/bookstore/book.php?id=1&src=app&view=single");
        assertEquals(NithraBookStore_Books_View.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.bookstore.example/bookstore/books?list=new&src=app&view=grid");
        assertEquals(NithraBookStore_Books_list.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/about");
        Intent browser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/about", browser.getDataString());

        view.findViewById(R.id.btn_close).performClick();
        assertTrue(view.isFinishing());
        // Closing the message starts no other screen.
        assertEquals(null, shadowOf(view).getNextStartedActivity());
        // Row 1 has now been read and takes the read colour.
        assertEquals(app.getColor(R.color.nithra_book_store_notification_list_item_read_color),
                ((ColorDrawable) row(list, 1).findViewById(R.id.list_lay).getBackground()).getColor());
        NithraBookStore_MainBookActivity again = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        // With one message read, the badge drops to 1.
        assertEquals("1", text(again, R.id.noti_count));
    }

    @Test
    public void tappingTheNotificationOpensItsPageAndBackGoesToTheMainScreen() throws Exception {
        String page = "https://www.books-shop.example/books-shop/page.php?id=shipping";
        push("Shipping is free", page, "bt", "");
        // contentIntent starts a stack of activities: the main screen at index 0 and the message
        // screen at index 1, so back from the message lands on the main screen.
        Intent[] stack = shadowOf(shown().get(0).contentIntent).getSavedIntents();
        assertEquals(NithraBookStore_MainBookActivity.class.getName(), stack[0].getComponent().getClassName());
        NotificationViewActivity view = Robolectric.buildActivity(NotificationViewActivity.class, stack[1]).setup().get();
        assertEquals("Shipping is free", text(view, R.id.sticky));
        // A bt message whose text is a url loads that url directly instead of HTML data.
        assertEquals(page, shadowOf((WebView) view.findViewById(R.id.web)).getLastLoadedUrl());

        view.onBackPressed();
        assertTrue(view.isFinishing());
        assertEquals(NithraBookStore_MainBookActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedAndThenAllMessagesAreDeleted() {
        push("One", "a", "bt", "");
        push("Two", "b", "bt", "");
        push("Three", "c", "bt", "");
        NotificationListActivity inbox = Robolectric.buildActivity(NotificationListActivity.class, new Intent(app, NotificationListActivity.class)).setup().get();
        ListView list = inbox.findViewById(R.id.notification_list);
        Menu menu = ((Toolbar) inbox.findViewById(R.id.toolbar)).getMenu();

        // This menu item puts the rows into selection mode, showing each row's checkbox.
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        CheckBox tick = row(list, 1).findViewById(R.id.checkk);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        // confirm answers the dialog that shows exactly this text.
        confirm("Do you want delete the selected Notifications?");
        assertEquals(2, list.getCount());
        // The order was Three, Two, One; deleting row 1 (Two) leaves One in row 1.
        assertEquals("One", text(row(list, 1), R.id.textView1));

        // a long press after a tick selects only the pressed row, and is consumed: no tap follows
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        row(list, 0).findViewById(R.id.checkk).performClick();
        assertTrue(row(list, 1).performLongClick());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkk)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkk)).isChecked());
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        confirm("Do you want delete the selected Notifications?");
        // After Three was ticked, the long press on One left only One selected; deleting it leaves
        // Three.
        assertEquals(1, list.getCount());
        assertEquals("Three", text(row(list, 0), R.id.textView1));

        inbox.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        // action_all selects every row, so delete then asks the all-notifications question.
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_all));
        inbox.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        confirm("Do you want delete all notifications?");
        // With nothing left, the list hides and the no-notification text shows.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.txtNoNotification).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aMessageIsSharedConvertedToTamil() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers one app for ACTION_SEND of text/plain, so the share dialog lists exactly one
        // entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        push("Tamil", "<p>jkpo; <tt>Code 7</tt></p>", "bt", "");
        NotificationListActivity inbox = Robolectric.buildActivity(NotificationListActivity.class, new Intent(app, NotificationListActivity.class)).setup().get();
        row((ListView) inbox.findViewById(R.id.notification_list), 0).performClick();
        NotificationViewActivity view = next(inbox, NotificationViewActivity.class);

        view.findViewById(R.id.fab_share1).performClick();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
        assertEquals(1, apps.getCount());
        // Picks position 0 with no view, which selects the only listed app.
        apps.performItemClick(null, 0, 0);
        Intent sent = shadowOf(view).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        // The message goes out with its HTML tags removed, so the expected text runs straight into
        // Code 7 from the tt element; the subject is bm.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("தமிழ் Code 7"));
        assertEquals("Tamil", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
