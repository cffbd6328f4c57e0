/*
 * Runs the store's home screen. It has a toolbar with search, cart, call and notification
 * shortcuts, a navigation drawer, and tabs that drive a pager of fragments the user cannot swipe.
 * Most actions check the network first. They then open another screen, or, for cart, orders and
 * account, send users who are not registered to the number registration screen with an "action"
 * extra. Shared preferences carry state across launches and screens, and static flags on
 * NithraBookStore_Utils let other screens ask for a redirect that onResume consumes once. Network
 * calls run on plain threads that store the reply in a one-element array and signal a Handler,
 * which then updates the UI; onCreate also starts referrer reporting, daily update and review
 * checks, and messaging token registration.
 */
package com.lorvavia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvavia.R;
import com.lorvavia.adapter.NithraBookStore_ViewPagerAdapter;
import com.lorvavia.custom_views.NithraBookStore_CustomViewPager;
import com.lorvavia.interfaces.NithraBookStore_CartCountRefresher;
import com.lorvavia.interfaces.NithraBookStore_NavigationMenuCreator;
import com.lorvavia.interfaces.NithraBookStore_OnClickFromCategoryFragment;
import com.lorvavia.interfaces.NithraBookStore_OnClickFromFragment;
import com.lorvavia.network.NithraBookStoreServerUtilities;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the drawer item listener and the install referrer listener, the class implements the
 * fragment callback interfaces: switching to the second tab, refreshing the cart badge, and
 * filling or hiding the drawer's server-provided sub-menu.
 */
public class NithraBookStore_MainBookActivity extends AppCompatActivity implements InstallReferrerStateListener, NithraBookStore_OnClickFromFragment, NithraBookStore_OnClickFromCategoryFragment, NavigationView.OnNavigationItemSelectedListener, NithraBookStore_NavigationMenuCreator, NithraBookStore_CartCountRefresher {


    /**
     * The drawer's menu; onCreate adds subMenu to it, and createNavigationMenu later fills that
     * sub-menu with link items.
     */
    Menu navigationMenu;
    DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle mDrawerToggle;
    TabLayout tabs;
    NithraBookStore_CustomViewPager content_viewpager;
    NithraBookStore_ViewPagerAdapter pagerAdapter;
    /**
     * Per-instance preference helper used by every instance method; the static sp below exists
     * because setDarkMode is static and cannot reach this field.
     */
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    private static NithraBookStore_PrefValue sp = new NithraBookStore_PrefValue();
    SubMenu subMenu;
    /**
     * myDB holds the noti_cal notification table read in onResume, and myDb holds fav_table; both
     * are opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase myDB,myDb;
    LinearLayout cart_lay,noti_lay;
    TextView cart_count,noti_count;
    LinearLayout call_lay;
    RelativeLayout search_lay;

    AppCompatEditText search_edit;
    InstallReferrerClient mReferrerClient;

    /**
     * Set once the drawer sub-menu has been filled, so repeated createNavigationMenu calls on the
     * same activity add nothing more.
     */
    boolean isNavCreated = false;

    /**
     * Kept as a field because the success listener in app_update_manager needs it to start the
     * update flow after the info task completes.
     */
    AppUpdateManager appUpdateManager = null;

    /**
     * The first three values of the install referrer string, in order, sent to the referrer
     * service; each stays empty when the referrer has fewer parts.
     */
    String source = "", medium = "", comp = "";

    //Log
    String TAG = "dragon_test";
    /**
     * These prefixes are joined with the method name in log lines, to tell thread results, handler
     * results and caught exceptions apart.
     */
    String logExceptionMsg = "MainBookActivity Exception : ";
    String logThreadResMsg = "MainBookActivity Thread Response : ";
    String logHandlerResMsg = "MainBookActivity Handler Response : ";


    /**
     * Applies the stored "dark_mode" preference app-wide and restarts into the given intent. The
     * context must be an Activity because of the cast, and the configuration argument is not read.
     */
    public static void setDarkMode(final Context context, Intent i, Configuration currentNightMode) {
        final Activity activity =  (Activity) context;
        String darkModeValue;
        int modeType = 0;
        // When no preference is stored, the method does nothing at all: no mode change and no
        // restart.
        if (sp.getString(context, "dark_mode") != null) {
            darkModeValue = sp.getString(context, "dark_mode");
            // Only the exact value "dark" selects night mode; any other stored value, including
            // unexpected ones, is treated as light.
            if ("dark".equals(darkModeValue)) {
                modeType = Configuration.UI_MODE_NIGHT_YES;
            } else {
                modeType = Configuration.UI_MODE_NIGHT_NO;
            }

            // Writes the value back in normal form, so the preference always reads "dark" or
            // "light" after this call.
            if (modeType == Configuration.UI_MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                sp.putString(context, "dark_mode", "dark");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                sp.putString(context, "dark_mode", "light");
            }

            // CLEAR_TOP with NEW_TASK, then finish before start, relaunches the target fresh so
            // every screen is rebuilt under the new night mode.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.finish();
            activity.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the layout, opens both databases, and wires every click and tab listener. It then
        // runs the startup checks: referrer, review timer, daily update, and token registration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_main_book);

        Toolbar toolbar = findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);

        NithraBookStore_Utils.setAppName(this);

        Bundle extras = getIntent().getExtras();
        // A "callFrom" extra makes the screen open the stored "app_url" in the in-app web page
        // straight away, provided the network is up.
        if (extras != null) {
            if(extras.getString("callFrom")!=null){
                if (NithraBookStore_Utils.isNetworkAvailable(this)) {
                    NithraBookStore_Utils.bookWebPage(this, "", sharedPreference.getString(this, "app_url"));
                } else {
                    NithraBookStore_Utils.toast_normal(this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        }

        noti_lay = findViewById(R.id.noti_lay);
        noti_count = findViewById(R.id.noti_count);

        myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        // Creates the notification table if needed; onResume counts its rows with isclose 0 to set
        // the bell badge.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS " + "noti_cal" + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);");

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Child 0 of the NavigationView is cast to its inner menu view only to hide the scrollbar,
        // and the null check skips this if the child is missing.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        if (navigationMenuView != null) {
            navigationMenuView.setVerticalScrollBarEnabled(false);
        }

        navigationMenu = navigationView.getMenu();
        // Group 0, item id 0, under the "More Information" heading; createNavigationMenu adds
        // server links to this group and navigationMenuSetEnable shows or hides it.
        subMenu = navigationMenu.addSubMenu(0, 0, 0, "More Information");
        MenuItem settings = navigationMenu.findItem(R.id.settings);

        // The settings entry appears only on Android 10 (API 29) and above.
        settings.setVisible((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q));

        View hView = navigationView.getHeaderView(0);

        TextView user_txt = hView.findViewById(R.id.user_txt);
        TextView log_txt = hView.findViewById(R.id.log_txt);
        ImageView log_img = hView.findViewById(R.id.slide_profile_img);
        LinearLayout login_drawer_child = hView.findViewById(R.id.login_drawer_child);

        TextView vname_txt = hView.findViewById(R.id.vname_txt);
        TextView vcode_txt = hView.findViewById(R.id.vcode_txt);

        // Shows the running version name and code in the drawer header.
        vname_txt.setText("v.name : " + NithraBookStore_Utils.getVersionName(NithraBookStore_MainBookActivity.this));
        vcode_txt.setText("v.code : " + NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this));

        // Tapping the header fetches the profile through otpcheck1 when registration is complete,
        // otherwise opens registration with action "my_account". The drawer closes in every case,
        // even with no network.
        login_drawer_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        otpcheck1(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_user_id"));
                    } else {
                        Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                        i.putExtra("action", "my_account");
                        startActivity(i);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // Same handling as the header row, for taps on the profile image.
        log_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        otpcheck1(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_user_id"));
                    } else {
                        Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                        i.putExtra("action", "my_account");
                        startActivity(i);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        cart_lay = findViewById(R.id.cart_lay);
        cart_count = findViewById(R.id.cart_count);
        call_lay = findViewById(R.id.call_lay);
        search_lay = findViewById(R.id.search_lay);
        search_edit = findViewById(R.id.search_edit);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer toggle's override refreshes the header greeting and avatar on every drawer
        // state change, so a name or image saved on another screen appears the next time the
        // drawer moves.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(final int state) {
                super.onDrawerStateChanged(state);

                // An empty stored profile name shows the guest greeting; otherwise "Hello," is
                // shown with the saved name.
                if(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "book_profile_name").equals("")) {
                    user_txt.setText("Welcome,");
                    log_txt.setText("Guest");
                } else {
                    user_txt.setText("Hello,");
                    log_txt.setText(""+ sharedPreference.getString(NithraBookStore_MainBookActivity.this, "book_profile_name"));
                }

                // The avatar changes only when an image preference is stored: "male" picks the
                // male drawable, and any other non-empty value picks the female one; an empty
                // value keeps the layout's default.
                if(!sharedPreference.getString(NithraBookStore_MainBookActivity.this, "book_profile_image").isEmpty()) {
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "book_profile_image").equals("male")) {
                        log_img.setImageResource(R.drawable.nithra_book_store_male_profile_image);
                    } else {
                        log_img.setImageResource(R.drawable.nithra_book_store_female_profile_image);
                    }
                }

            }
        };


        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // syncState makes the toolbar's drawer icon match whether the drawer is open right now.
        mDrawerToggle.syncState();

        tabs = findViewById(R.id.tabs);

        // The first tab is selected and tinted by hand, because the tab listener that tints
        // selected icons is attached further down and does not see this first selection.
        tabs.selectTab(tabs.getTabAt(0));
        tabs.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.nithra_book_store_tabSelectedIconColor), PorterDuff.Mode.SRC_IN);

        content_viewpager = findViewById(R.id.content_viewpager);
        // The adapter is built with the tab count, so tab index and page index line up one to one.
        pagerAdapter = new NithraBookStore_ViewPagerAdapter(getSupportFragmentManager(), tabs.getTabCount());
        content_viewpager.setAdapter(pagerAdapter);

        myDb = openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        // Favourites table holding one row per saved book id.
        myDb.execSQL("create table if not exists fav_table(id integer primary key autoincrement,bookid text)");

        noti_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NithraBookStore_MainBookActivity.this, NotificationListActivity.class);
                startActivity(i);
            }
        });

        // Both the search area and its edit field open the search screen instead of taking typed
        // input here.
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_BookSearchActivity.class);
                    startActivity(i);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_BookSearchActivity.class);
                    startActivity(i);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        // Returning true consumes every touch, so the pager cannot be swiped; pages change only
        // through the tabs or in code.
        content_viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Keeps the tab strip in step when the page changes from code. Selecting an already
        // selected tab only fires onTabReselected, which sets the same page again, so the two
        // listeners do not loop.
        content_viewpager.setOnPageChangeListener(new NithraBookStore_CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                final TabLayout.Tab tab = tabs.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                content_viewpager.setCurrentItem(tab.getPosition());
                tab.getIcon().setColorFilter(getResources().getColor(R.color.nithra_book_store_tabSelectedIconColor), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.nithra_book_store_tabUnselectedIconColor), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                content_viewpager.setCurrentItem(tab.getPosition());
            }
        });

        // Opens the cart for registered users; others go to registration with action "my_cart".
        cart_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Cart_list.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                        i.putExtra("action", "my_cart");
                        startActivity(i);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        // The call shortcut fetches contact numbers from the server and shows them in a dialog
        // through get_contact.
        call_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                    get_contact();
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });


        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {

            // The referrer is queried only while "referrerCheck" is 0 and the network is up. Only
            // an OK response sets it to 1, so any other response is retried on the next launch.
            if (sharedPreference.getInt(NithraBookStore_MainBookActivity.this, "referrerCheck") == 0) {
                mReferrerClient = InstallReferrerClient.newBuilder(this).build();
                System.out.println("Referrer check" + mReferrerClient.isReady());
                mReferrerClient.startConnection(NithraBookStore_MainBookActivity.this);
                System.out.println("Referrer check" + mReferrerClient.isReady());
            } else {
                System.out.println("=== ReferrerDetails Referrer Already Detected");
            }

        }

        //inappreview manager
        if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "review_time").equals("")) {
            // Records the first launch time once; app_update_manager counts whole days from this
            // value to decide when to request a review.
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();

            sharedPreference.putString(NithraBookStore_MainBookActivity.this, "review_time", "" + currentTime);

        }

        // The key carries get_curday's date, so each calendar day starts at 0: the first launch of
        // a day only sets the flag, and later launches that day run the update and review check.
        if ((sharedPreference.getInt(NithraBookStore_MainBookActivity.this, "open" + get_curday()) == 0)) {

            sharedPreference.putInt(NithraBookStore_MainBookActivity.this, "open" + get_curday(), 1);
        } else {
            app_update_manager();
        }

        // While the "isvalid" flag for this version code is 0, a stored non-empty token is posted
        // with gcm_post. Otherwise the token is refreshed through gcm_update once for each new
        // version code, because both methods then store this version code in "fcm_update".
        if (sharedPreference.getInt(NithraBookStore_MainBookActivity.this, "isvalid" + NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this)) == 0) {
            if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "token").length() > 0) {
                gcm_post(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "token"));
            }
        } else {
            if (sharedPreference.getInt(NithraBookStore_MainBookActivity.this, "fcm_update") < NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this)) {
                final String[] token = {""};

                // the token arrives asynchronously, so the update is sent once it is known
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
                    token[0] = s;
                    gcm_update(token);
                });
            }
        }

        // Logs the device's Android id.
        Log.i("android_id", NithraBookStore_Utils.getAndroidId(NithraBookStore_MainBookActivity.this));

    }

    /**
     * Restarts the app from SplashScreen with the same clear-top, new-task flags as setDarkMode.
     */
    public void restartApp() {
        Intent i = new Intent(this, SplashScreen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    /**
     * Fetches contact numbers on a background thread, then shows them as tappable phone links in a
     * dialog on the UI thread.
     */
    public void get_contact() {

        final String[] result = {""};
        // The handler is bound to the calling thread's looper; requireNonNull throws on a thread
        // without one, so this must run on a looper thread such as the main thread.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // A reply that contains the server failure marker or an empty JSON
                                // array shows "not responding" when online and "no internet" when
                                // offline.
                                if (result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].contains("[]")) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                } else {

                                    // Only the first object of the reply array is read; its
                                    // "contact" field holds all numbers in one string.
                                    JSONObject jmain = new JSONArray(result[0]).getJSONObject(0);

                                    final Dialog contact_dialog = new Dialog(NithraBookStore_MainBookActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

                                    contact_dialog.setContentView(R.layout.nithra_book_store_call_dia_lay);

                                    TextView mobileNumberTxt = contact_dialog.findViewById(R.id.mobile_number_txt);
                                    LinearLayout mobileNumberLay = contact_dialog.findViewById(R.id.mobile_number_lay);

                                    // Numbers are separated by "#@#". For example, "A#@#B" gives
                                    // two rows reading "+91 A" and "+91 B".
                                    String[] contactMobile = jmain.getString("contact").split("#@#");
                                    TextView[] contactMobileTxt = new TextView[contactMobile.length];

                                    // Clears whatever the dialog layout placed in the container
                                    // before the number rows are added.
                                    mobileNumberLay.removeAllViews();

                                    for (int i = 0; i < contactMobile.length; i++) {
                                        contactMobileTxt[i] = new TextView(NithraBookStore_MainBookActivity.this);

                                        contactMobileTxt[i].setText("+91 " + contactMobile[i]);

                                        contactMobileTxt[i].setLinksClickable(true);
                                        // Linkify turns each row into a phone link that opens the
                                        // dialer when tapped; the link colour comes from the grid
                                        // text colour.
                                        Linkify.addLinks(contactMobileTxt[i], Linkify.PHONE_NUMBERS);
                                        contactMobileTxt[i].setLinkTextColor(getResources().getColor(R.color.nithra_book_store_grid_txt_color));
                                        contactMobileTxt[i].setPadding(0, 10, 0, 0);
                                        contactMobileTxt[i].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });

                                        mobileNumberLay.addView(contactMobileTxt[i]);
                                    }

                                    contact_dialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "get_contact" + e);
                                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                        }
                    }
                };
                runOnUiThread(runnable);
            }
        };


        // Posts {"action":"get_contact"} to NithraBookStore_Utils.data. Any exception is only
        // logged, and the empty message is sent in every case, so the UI always reacts, with the
        // empty initial result if the call failed.
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "get_contact");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject);

                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "get_contact" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "get_contact" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };

        t.start();
    }

    /**
     * Asks Play for update info. An available update that allows the immediate type starts that
     * flow with request code 200; otherwise the code checks whether a review prompt is due.
     */
    public void app_update_manager() {


        appUpdateManager = AppUpdateManagerFactory.create(NithraBookStore_MainBookActivity.this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, NithraBookStore_MainBookActivity.this, 200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

            } else {
                // The review is considered only while "review_complete" is empty and a
                // first-launch time was stored in onCreate.
                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "review_complete").equals("")) {

                    if (!sharedPreference.getString(NithraBookStore_MainBookActivity.this, "review_time").equals("")) {
                        long time = Long.parseLong(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "review_time"));

                        Calendar calendar = Calendar.getInstance();
                        long currentTime = calendar.getTimeInMillis();

                        // Both times are formatted to dd/MM/yyyy and parsed back, which drops the
                        // time of day. The difference therefore counts calendar days: a time late
                        // one evening and another early the next morning give 1, not 0.
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                        String today = format.format(currentTime);
                        String userTime = format.format(time);

                        long day = 0;
                        try {
                            day = TimeUnit.DAYS.convert(format.parse(today).getTime() - format.parse(userTime).getTime(), TimeUnit.MILLISECONDS);
                            System.out.println("new Version " + day);
                        } catch (ParseException e) {
                            e.printStackTrace();

                        }

                        // Ten or more calendar days since first launch, plus a network connection,
                        // triggers the in-app review request.
                        if ((int) day >= 10) {
                            System.out.println("new Version 1 " + day);

                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                                inapp_review_dialog();
                            }

                        }

                    }


                }


            }

        });


    }

    public void inapp_review_dialog() {

        // Requests review info from Play. A failed request is ignored, and the next qualifying
        // launch asks again.
        ReviewManager manager = ReviewManagerFactory.create(NithraBookStore_MainBookActivity.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(NithraBookStore_MainBookActivity.this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // Marks the review as done once the flow finishes, whatever the user did, so
                    // app_update_manager stops asking.
                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "review_complete", "review_completed");

                });


            }
        });


    }

    /**
     * Builds a day/month/year key with no zero padding. Calendar.MONTH starts at 0, so 1 is added:
     * month index 0 is written as 1.
     */
    public String get_curday() {

        Calendar cal = Calendar.getInstance();
        int curMonth = cal.get(Calendar.MONTH);
        int curYear = cal.get(Calendar.YEAR);
        int curDate = cal.get(Calendar.DATE);
        return curDate + "/" + (curMonth + 1) + "/" + curYear;

    }


    /**
     * Handles drawer items. Every branch ends by closing the drawer, and true is returned so the
     * tapped item is treated as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home returns to the first tab only if another tab is showing.
        if (id == R.id.my_home) {
            if (tabs.getSelectedTabPosition() != 0) {
                tabs.selectTab(tabs.getTabAt(0));
            }
        } else if (id == R.id.my_order) {
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                    startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_MyOrders_list.class));
                } else {
                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                    i.putExtra("action", "my_orders");
                    startActivity(i);
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        } else if (id == R.id.my_cart) {
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                    startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Cart_list.class));
                } else {
                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                    i.putExtra("action", "my_cart");
                    startActivity(i);
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        } else if (id == R.id.my_wishlist) {
            // The wishlist opens without any registration check.
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                if (NithraBookStore_Utils.isNetworkAvailable(this)) {
                    startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Wish_list.class));
                } else {
                    NithraBookStore_Utils.toast_normal(this, "Please connect internet");
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
            }

        } else if (id == R.id.my_account) {
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                    otpcheck1(sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_user_id"));
                } else {
                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_num_reg.class);
                    i.putExtra("action", "my_account");
                    startActivity(i);
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        } else if (id == R.id.share) {
            // Shares a fixed text message through the system chooser.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Leaf Reader Shop");
            share.putExtra(android.content.Intent.EXTRA_TEXT, "Are looking for unique collections of Tamil Books? Get here at Leaf Reader Shop App : " + "https://short.example/app");
            startActivity(Intent.createChooser(share, "Share via"));
        } else if (id == R.id.dark_mode) {
            showDarkMode();
        } else if (id == R.id.rate_us) {
            // Opens the app's store page through the market scheme; the catch keeps the screen
            // alive if no installed app can handle that scheme.
            try {
                String appPackageName = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.feed_back) {
            // Feedback is collected in a dialog and sent in the background.
            feedback();
        } else if (id == R.id.notification_menu) {
            startActivity(new Intent(NithraBookStore_MainBookActivity.this, NotificationListActivity.class));
        }


        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the user's profile by id behind a progress dialog. If the server has data, it stores
     * the registration status, profile and address, then opens the profile screen.
     */
    public void otpcheck1(String user_id) {
        NithraBookStore_Utils.mProgress(NithraBookStore_MainBookActivity.this, "Loading please wait...", false).show();

        final String[] result = {""};
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");
                        if (result[0] != null) {
                            System.out.println("Update===" + result[0]);
                            try {
                                JSONArray jsonArray = new JSONArray(result[0]);
                                // Quotes are removed before the text check, so the "No User data
                                // found" status is caught whether or not the server quoted its
                                // keys and values.
                                if (jsonArray.length() > 0 && !result[0].replaceAll("\"", "").contains("status:No User data found")) {
                                    JSONObject jobj = jsonArray.getJSONObject(0);
                                    // Refreshes the stored registration flag, profile and address
                                    // from the server reply before opening the profile screen.
                                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "books_reg_status", "Registration complete");
                                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "books_profile", jobj.getString("profile"));
                                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "books_address", jobj.getString("address"));
                                    Intent i = new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_profile_Books.class);
                                    startActivity(i);
                                }
                            } catch (JSONException e) {
                                System.out.println("EXJSONException===" + e);
                            }
                        }
                        // The progress dialog is dismissed whether parsing worked or not; its own
                        // try means a failed dismiss is only printed.
                        try {
                            NithraBookStore_Utils.mProgress.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                runOnUiThread(runnable);
            }
        };

        // Posts action "get_profile" with the user id. Any failure is printed, and the message is
        // still sent so the progress dialog is always dismissed.
        final Thread t = new Thread() {
            public void run() {
                try {
                    System.out.println("feedback_update_thread starts");
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "get_profile");
                        jsonObject.put("user_id", user_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject);
                    System.out.println(user_id + "response : " + result[0]);
                    System.out.println("feedback_update_thread ends");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge shows the stored count only when it is neither empty nor "0".
        if (!sharedPreference.getString(this, "global_cart_count").isEmpty()) {
            if (!sharedPreference.getString(this, "global_cart_count").equals("0")) {
                Log.i("dragon_test", "cart_count " + sharedPreference.getString(this, "global_cart_count"));
                cart_count.setText("" + sharedPreference.getString(this, "global_cart_count"));
                cart_count.setVisibility(View.VISIBLE);
            } else {
                cart_count.setVisibility(View.GONE);
            }
        } else {
            cart_count.setVisibility(View.GONE);
        }

        // A payment result of "view_cart" or "my_orders" reopens that screen for registered users.
        // The flag is then cleared, so the redirect happens once.
        if (!NithraBookStore_Utils.isPaymentResult.isEmpty()) {

            if (NithraBookStore_Utils.isPaymentResult.equals("view_cart")) {

                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                    startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Cart_list.class));
                }
            } else if (NithraBookStore_Utils.isPaymentResult.equals("my_orders")) {

                if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                    startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_MyOrders_list.class));
                }
            }

            // Clears the page-refresh flags at the same time as the redirect flag is consumed.
            NithraBookStore_Utils.homePageRefresh = false;
            NithraBookStore_Utils.bookListPageRefresh = false;
            NithraBookStore_Utils.bookViewPageRefresh = false;
            NithraBookStore_Utils.bookSearchPageRefresh = false;
            NithraBookStore_Utils.bookWishListPageRefresh = false;

            NithraBookStore_Utils.isPaymentResult = "";
        }

        // isCallFrom works the same way as the payment result and adds "my_account", which opens
        // the profile. Values not listed in the switch are still cleared below.
        if ((!NithraBookStore_Utils.isCallFrom.isEmpty())) {

            switch (NithraBookStore_Utils.isCallFrom) {
                case "view_cart":
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Cart_list.class));
                    }
                    break;
                case "my_orders":
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_MyOrders_list.class));
                    }
                    break;
                case "my_account":
                    if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "books_reg_status").equals("Registration complete")) {
                        startActivity(new Intent(NithraBookStore_MainBookActivity.this, NithraBookStore_Main_profile_Books.class));
                    }
                    break;
            }

            NithraBookStore_Utils.homePageRefresh = false;
            NithraBookStore_Utils.bookListPageRefresh = false;
            NithraBookStore_Utils.bookViewPageRefresh = false;
            NithraBookStore_Utils.bookSearchPageRefresh = false;
            NithraBookStore_Utils.bookWishListPageRefresh = false;

            NithraBookStore_Utils.isCallFrom = "";
        }

        // Counts notifications not yet closed. Counts above 9 show "9+", so 12 shows "9+" and 3
        // shows "3"; zero hides the badge.
        Cursor cur = myDB.rawQuery("select id from noti_cal where isclose = '0'", null);
        if(cur.getCount() != 0) {
            noti_count.setVisibility(View.VISIBLE);
            if(cur.getCount() > 9) {
                noti_count.setText("9+");
            } else {
                noti_count.setText("" + cur.getCount());
            }
        } else {
            noti_count.setVisibility(View.GONE);
        }
        cur.close();
    }

    /**
     * Back closes an open drawer first, then returns from any other tab to the first tab, and only
     * on the first tab asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (tabs.getSelectedTabPosition() != 0) {
                tabs.selectTab(tabs.getTabAt(0));
            } else {
                final Dialog exit_dia = new Dialog(NithraBookStore_MainBookActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                exit_dia.setContentView(R.layout.nithra_book_store_alert_dia_lay);
                exit_dia.setCanceledOnTouchOutside(false);

                TextView dialogTxt = exit_dia.findViewById(R.id.dialog_txt);
                CardView logoutYesBtn = exit_dia.findViewById(R.id.logout_yes_btn);

                CardView logoutNoBtn = exit_dia.findViewById(R.id.logout_no_btn);

                dialogTxt.setText("Are you sure want to exit from this page ?");

                logoutYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        exit_dia.dismiss();
                        // finishAffinity closes this activity together with every activity below
                        // it in the task.
                        NithraBookStore_MainBookActivity.this.finishAffinity();
                    }
                });

                logoutNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        exit_dia.dismiss();
                    }
                });

                exit_dia.show();
            }
        }
    }

    /**
     * Adds one drawer item per server entry, using "tid" as the item id and "title" as the text.
     * Tapping an item opens its "link" in the in-app web page.
     */
    @Override
    public void createNavigationMenu(ArrayList<HashMap<String, Object>> otherInfoModels) {
        if (navigationView != null) {
            if (!isNavCreated) {
                // isNavCreated is set even when the list is empty, so an empty first call also
                // blocks later fills.
                if (otherInfoModels.size() != 0) {
                    for (final HashMap<String, Object> model : otherInfoModels) {
                        // "tid" must be a whole number in text form; anything else makes parseInt
                        // throw NumberFormatException.
                        subMenu.add(0, Integer.parseInt(model.get("tid") + ""), 0, model.get("title") + "").setCheckable(true)
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(final MenuItem menuItem) {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                                            NithraBookStore_Utils.bookWebPage(NithraBookStore_MainBookActivity.this, model.get("title").toString(), model.get("link").toString());
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                        mDrawerLayout.closeDrawer(GravityCompat.START);
                                        return true;
                                    }
                                });
                    }
                }
                Log.i("almighty", "helllo");
                isNavCreated = true;
            }
        }
    }

    /**
     * Shows or hides group 0 of the sub-menu, which is the group createNavigationMenu adds every
     * link item to.
     */
    @Override
    public void navigationMenuSetEnable(boolean isEnable) {
        subMenu.setGroupVisible(0, isEnable);
    }

    @Override
    public void refreshCartCount() {

        if (sharedPreference.getString(this, "global_cart_count") != null) {

            if (!sharedPreference.getString(this, "global_cart_count").trim().isEmpty()) {
                if (!sharedPreference.getString(NithraBookStore_MainBookActivity.this, "global_cart_count").trim().equals("0")) {
                    cart_count.setText("" + sharedPreference.getString(NithraBookStore_MainBookActivity.this, "global_cart_count").trim());
                    cart_count.setVisibility(View.VISIBLE);
                } else {
                    cart_count.setVisibility(View.GONE);
                }
            } else {
                cart_count.setVisibility(View.GONE);
            }
        } else {
            cart_count.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a full-screen dialog with a WebView and a frame animation that runs until the page
     * reports 100% progress. The dialog opens only when the network is up.
     */
    private void showPrivacy(String title, String url) {

        final Dialog privacy_dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        privacy_dialog.setContentView(R.layout.slide_menu_dia_lay);

        final ImageView img_loading = privacy_dialog.findViewById(R.id.img_loading);
        final WebView webView = privacy_dialog.findViewById(R.id.webView);

        final TextView privacy_title = privacy_dialog.findViewById(R.id.title);
        final Toolbar toolbar = privacy_dialog.findViewById(R.id.app_bar);

        privacy_title.setText(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacy_dialog.dismiss();
            }
        });


        img_loading.setVisibility(View.VISIBLE);
        // The cast needs the image view's drawable to be an AnimationDrawable, or it throws
        // ClassCastException.
        final AnimationDrawable frameAnimation = (AnimationDrawable) img_loading.getDrawable();
        frameAnimation.start();


        // Loading starts before the chrome client is set; the client then stops the animation once
        // the page reaches full progress.
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    img_loading.setVisibility(View.GONE);
                    frameAnimation.stop();
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Disable long click on WebView
                // This will prevent the text selection popup
                return true;
            }
        });


        // JavaScript is turned on for the pages shown in this dialog.
        webView.getSettings().setJavaScriptEnabled(true);

        if (NithraBookStore_Utils.isNetworkAvailable(this))
            privacy_dialog.show();
        else
            NithraBookStore_Utils.toast_normal(this, "Please check your internet connection");

    }

    /**
     * Lets the user pick light or dark mode; a choice saves the preference and restarts through
     * setDarkMode.
     */
    private void showDarkMode() {

        final Dialog dark_dialog = new Dialog(NithraBookStore_MainBookActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

        dark_dialog.setContentView(R.layout.nithra_book_store_dark_mode_dia_lay);

        dark_dialog.setCanceledOnTouchOutside(false);

        RadioGroup darkModeGroup = dark_dialog.findViewById(R.id.dark_mode_group);
        RadioButton radio_light = dark_dialog.findViewById(R.id.radio_light);
        RadioButton radio_dark = dark_dialog.findViewById(R.id.radio_dark);

        // Pre-checks the button that matches the stored preference; any other stored value leaves
        // both buttons unchecked.
        if (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "dark_mode") != null) {
            switch (sharedPreference.getString(NithraBookStore_MainBookActivity.this, "dark_mode")) {
                case "dark":
                    radio_dark.setChecked(true);
                    break;
                case "light":
                    radio_light.setChecked(true);
                    break;
            }
        }

        // The listener is attached after the pre-check, so setChecked above does not trigger a
        // restart. Any change saves the choice, closes the dialog and restarts into SplashScreen.
        darkModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_light) {
                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "dark_mode", "light");
                } else if (i == R.id.radio_dark) {
                    sharedPreference.putString(NithraBookStore_MainBookActivity.this, "dark_mode", "dark");
                }
                dark_dialog.dismiss();
                setDarkMode(NithraBookStore_MainBookActivity.this, new Intent(NithraBookStore_MainBookActivity.this, SplashScreen.class), NithraBookStore_MainBookActivity.this.getResources().getConfiguration());


            }
        });

        dark_dialog.show();

    }

    @Override
    public void OnClickCallbackFromFragment() {

        tabs.setScrollX(tabs.getWidth());

        TabLayout.Tab tab = tabs.getTabAt(1);
        if (tab == null) {
        } else {
            tab.select();
        }

    }

    @Override
    public void OnClickCallbackFromCategoryFragment() {

        System.out.println("===== book cart count : "+sharedPreference.getString(this, "global_cart_count"));

        if (!sharedPreference.getString(this, "global_cart_count").isEmpty()) {
            if (!sharedPreference.getString(this, "global_cart_count").equals("0")) {
                Log.i("dragon_test", "cart_count " + sharedPreference.getString(this, "global_cart_count"));
                cart_count.setText("" + sharedPreference.getString(this, "global_cart_count"));
                cart_count.setVisibility(View.VISIBLE);
            } else {
                cart_count.setVisibility(View.GONE);
            }
        } else {
            cart_count.setVisibility(View.GONE);
        }

    }

    /**
     * The cart count is dropped when this screen is destroyed, so the badge starts hidden on the
     * next launch until the count is stored again. Both databases opened in onCreate are closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        sharedPreference.removeString(this, "global_cart_count");
        myDB.close();
        myDb.close();
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        System.out.println("onInstallReferrerSetupFinished");
        System.out.println("InstallReferrerClient responseCode " + responseCode);
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:


                sharedPreference.putInt(NithraBookStore_MainBookActivity.this, "referrerCheck", 1);


                System.out.println("Install Referrer conneceted... Successfully");

                System.out.println("Install Referrer conneceted..." + mReferrerClient.isReady());

                try {
                    ReferrerDetails response = mReferrerClient.getInstallReferrer();

                    if (response != null) {
                        final String referrer = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                        System.out.println("=== ReferrerDetails " + referrer);
                        System.out.println("=== ReferrerDetails " + referrerClickTime);
                        System.out.println("=== ReferrerDetails " + appInstallTime);
                        System.out.println("=== ReferrerDetails " + instantExperienceLaunched);


                        if (referrer != null) {
                            if (referrer.length() > 0) {
                                // The referrer is split on "&", and only the first three pieces
                                // are used, in order. For example, "a=x&b=y&c=z" gives source x,
                                // medium y and comp z.
                                String[] refer = referrer.split("&");

                                for (int i = 0; i < refer.length; i++) {

                                    if (i == 0) {
                                        // The value is the text after the first "="; a piece with
                                        // no "=" gets index -1 + 1 = 0, so the whole piece is
                                        // kept.
                                        source = refer[i].substring(refer[i].indexOf("=") + 1);
                                        System.out.println("Referrer===" + source);
                                    } else if (i == 1) {
                                        medium = refer[i].substring(refer[i].indexOf("=") + 1);
                                        System.out.println("Referrer===" + medium);
                                    } else if (i == 2) {
                                        comp = refer[i].substring(refer[i].indexOf("=") + 1);
                                        System.out.println("Referrer===" + comp);
                                    }


                                }

                            }

                            // Posts the collected values with the Android id. Runs for any
                            // non-null referrer, even an empty one, in which case the three values
                            // stay empty.
                            NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();


                            ArrayList<HashMap<String, String>> nameValuePairs = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("app", "leafreader");
                            map.put("ref", source);
                            map.put("mm", medium);
                            map.put("cn", comp);

                            map.put("email", NithraBookStore_Utils.getAndroidId(NithraBookStore_MainBookActivity.this));
                            nameValuePairs.add(map);

                            sh.makeServiceCall("https://appsvc.example/apps/referrer.php", nameValuePairs);


                        } else {
                            System.out.println("=== Referrer URL NULL");
                        }

                    } else {
                        System.out.println("=== Referrer Details NULL");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    System.out.println("=== error " + e.getMessage());
                }


                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                //Service not available
                System.out.println("SERVICE_UNAVAILABLE");
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                //Implementation problem
                System.out.println("FEATURE_NOT_SUPPORTED");
                break;

            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:

                System.out.println("DEVELOPER_ERROR");
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                System.out.println("SERVICE_DISCONNECTED");
                break;
            default:
                System.out.println("RESPONSE CODE NOT FOUND");
                break;
        }
        // The connection is ended after every response code, successful or not.
        mReferrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        System.out.println("onInstallReferrerServiceDisconnected");
        mReferrerClient.startConnection(NithraBookStore_MainBookActivity.this);

    }

    /**
     * Collects optional email and required feedback text in a dialog and posts them in the
     * background. The dialog closes after the server replies.
     */
    public void feedback() {

        final Dialog feedback_dialog = new Dialog(NithraBookStore_MainBookActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

        feedback_dialog.setContentView(R.layout.send_feedback);

        feedback_dialog.setCanceledOnTouchOutside(false);

        final TextInputEditText mail_txt = feedback_dialog.findViewById(R.id.mail_txt);
        final TextInputEditText feedback_txt = feedback_dialog.findViewById(R.id.feedback_txt);
        CardView send_btn = feedback_dialog.findViewById(R.id.send_btn);

        mail_txt.requestFocus();
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email is allowed; a non-empty one must pass emailValidation. Feedback
                // text must be non-empty after trimming.
                if ((mail_txt.getText().toString().trim().length() != 0) && (!NithraBookStore_Utils.emailValidation(mail_txt.getText().toString().trim()))) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, "Enter valid Email Id");
                } else if (feedback_txt.getText().toString().trim().length() == 0) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, "Enter your Feedback");
                } else {

                    //api call for feedback
                    final String[] result = {""};

                    Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (result[0] != null) {
                                        try {
                                            if (result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].contains("[]")) {
                                                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                                                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                                                } else {
                                                    NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                                                }
                                            } else {
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, "Feedback was send, Thank you for your support");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.i(TAG, logHandlerResMsg + "=== send_feedback ===" + e);
                                        }
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }

                                    // The dialog closes after every reply, good or bad.
                                    feedback_dialog.dismiss();
                                }
                            };
                            runOnUiThread(runnable);
                        }
                    };
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                // Creating service handler class instance
                                NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("type", "leafreader");
                                    // Only the feedback text is URL-encoded as UTF-8; the email,
                                    // version code and device model are sent as they are.
                                    jsonObject.put("feedback", URLEncoder.encode(feedback_txt.getText().toString(), "UTF-8"));
                                    jsonObject.put("email", mail_txt.getText().toString());
                                    jsonObject.put("vcode", "" + NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this));
                                    jsonObject.put("model", NithraBookStore_Utils.getDeviceName());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                result[0] = sh.makeServiceCall(NithraBookStore_Utils.feedbackLink, jsonObject);
                                Log.i(TAG, logThreadResMsg + "=== send_feedback ===" + result[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, logExceptionMsg + "=== send_feedback ===" + e.getMessage());
                            }
                            handler.sendEmptyMessage(0);
                        }
                    };
                    // With no network the thread never starts, so the dialog stays open for
                    // another try.
                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MainBookActivity.this)) {
                        t.start();
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_MainBookActivity.this, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            }
        });

        feedback_dialog.show();
    }

    /**
     * Registers the token with the Android id and version on a background thread, then stores the
     * current version code in "fcm_update".
     */
    public void gcm_post(final String... send_token) {

        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        sharedPreference.putInt(NithraBookStore_MainBookActivity.this, "fcm_update", NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this));
                    }
                };
                runOnUiThread(runnable);
            }
        };

        final Thread t = new Thread() {
            public void run() {
                // The call has no try, so an exception here ends the thread before the message is
                // sent, and "fcm_update" is left unchanged.
                NithraBookStoreServerUtilities.gcmpost(send_token[0], NithraBookStore_Utils.getAndroidId(NithraBookStore_MainBookActivity.this), NithraBookStore_Utils.getVersionName(NithraBookStore_MainBookActivity.this), NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this), NithraBookStore_MainBookActivity.this);
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    /**
     * Sends the token refreshed for this version on a background thread, then stores the version
     * code in "fcm_update".
     */
    public void gcm_update(final String... token) {

        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");
                        sharedPreference.putInt(NithraBookStore_MainBookActivity.this, "fcm_update", NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this));
                    }
                };
                runOnUiThread(runnable);
            }
        };

        final Thread t = new Thread() {
            public void run() {
                // Exceptions are only printed, and the message is sent anyway, so "fcm_update" is
                // recorded even when the update fails.
                try {
                    NithraBookStoreServerUtilities.gcmupdate(NithraBookStore_MainBookActivity.this, NithraBookStore_Utils.getVersionName(NithraBookStore_MainBookActivity.this), NithraBookStore_Utils.getVersionCode(NithraBookStore_MainBookActivity.this), token[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

}
