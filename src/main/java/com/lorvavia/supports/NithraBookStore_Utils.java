/*
 * Static helpers shared by the book store screens. They route shared or deep links to the book
 * detail screen, the book list screen or an in-app web dialog, and open store pages in Custom Tabs
 * with a plain browser intent as fallback. They also show toasts and a shared progress dialog,
 * check connectivity, validate email and mobile input, and read manifest meta-data for the app
 * name, language, main activity and share text. State lives in static fields and shared
 * preferences: setAppName appends the source name to the data endpoint once, and link routing
 * saves the link and campaign before starting the next screen.
 */
package com.lorvavia.supports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_Books_View;
import com.lorvavia.activity.NithraBookStore_Books_list;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NithraBookStore_Utils {
    /**
     * One static dialog reference. Each call to mProgress(...) overwrites it, so only the most
     * recently built dialog can be dismissed through this field.
     */
    public static ProgressDialog mProgress;
    private static NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();

    /**
     * Filled by setAppName only while still empty, which keeps the source name from being appended
     * to data more than once.
     */
    public static String app_source_name = "";
    public static String app_language = "";
    public static String get_home = "https://books-shop.example/apkdata/home.php";
    public static String grid_single = "https://books-shop.example/apkdata/grid_single.php";
    /**
     * Ends in "source=" so that setAppName can complete the query by appending app_source_name.
     */
    public static String data = "https://books-shop.example/apkdata/data.php?source=";
    public static String paymentLink = "https://books-shop.example/apkdata/pgRedirect_site.php";
    public static String feedbackLink = "https://www.mobile-apps.example/apps/appfeedback.php";

    public static boolean homePageRefresh = false;
    public static boolean bookListPageRefresh = false;
    public static boolean bookViewPageRefresh = false;
    public static boolean bookSearchPageRefresh = false;
    public static boolean bookWishListPageRefresh = false;

    public static String isPaymentResult = "";
    public static String isCallFrom = "";

    /**
     * Method to show the Toast message.
     */
    public static void toast_normal(Context context, String s) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to Toast.
        Toast.makeText(context, "" + s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to show the Toast message in center.
     */
    public static void toast_center(Context context, String s) {
        Toast toast = Toast.makeText(context, "" + s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Strips the web prefix when the link contains "www" and the app-scheme prefix otherwise, then
     * lets the last "&" segment choose the target. For "home.php?type=grid" the last segment is
     * the whole string, which contains "grid", so the list screen opens and "type=grid" is saved
     * as the campaign. A link whose last segment contains neither "single" nor "grid" opens in the
     * web dialog.
     */
    @SuppressLint("SetTextI18n")
    public static void share_funbooks(Context context, String app_share_urll) {
        Activity activity = (Activity) context;
        String j;
        if (app_share_urll.toString().contains("www")) {
            j = app_share_urll.toString()
                    .replaceAll("https://www.books-shop.example/books-shop/", "");
        } else {
            j = app_share_urll.toString().replaceAll("booksshop://books-shop.example/", "");
        }
        // With no "&" the split yields one element, the whole remaining string, so ss is never
        // empty.
        String ss[] = j.split("\\&");
        // The untouched original link is saved, not the stripped one, and the web fallback below
        // reads this same value back.
        sharedPreference.putString(context, "app_url", app_share_urll.toString());
        // Everything after ".php?" is stored as the campaign string; a link without it, such as
        // a plain page, stores an empty one.
        String[] array = j.trim().split("\\.php\\?");
        sharedPreference.putString(context, "books_campaign", "" + (array.length > 1 ? array[1] : ""));
        // "single" is tested before "grid", so a segment such as "grid_single" opens the detail
        // screen.
        if (ss[ss.length - 1].contains("single")) {
            Intent intent = new Intent(context, NithraBookStore_Books_View.class);
            intent.putExtra("via_deeplink", false);
            activity.startActivity(intent);
        } else if (ss[ss.length - 1].contains("grid")) {
            activity.startActivity(new Intent(context, NithraBookStore_Books_list.class));
        } else {
            bookWebPage(context, sharedPreference.getString(context, "books_title"),
                    sharedPreference.getString(context, "app_url"));
        }
    }

    /**
     * Shows the URL in a fullscreen translucent dialog with a WebView whose toolbar navigation
     * button closes it. A non-empty title replaces the layout's title. URLs containing
     * "/pdf_store" are never loaded in the WebView: they go to custom_tabs and the dialog is not
     * shown.
     */
    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    public static void bookWebPage(final Context context, String title, String url) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.slide_menu_dia_lay);
        WebView webView = dialog.findViewById(R.id.webView);
        TextView mTitle = dialog.findViewById(R.id.title);
        if (!title.isEmpty()) {
            mTitle.setText(title);
        }

        Toolbar app_bar = dialog.findViewById(R.id.app_bar);
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cache and history are cleared so each opening starts without pages kept from an earlier
        // dialog.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Forced dark rendering is applied only when the saved preference is exactly "dark", the
        // device runs API 29 or later, and the WebView reports support for the feature.
        if (sharedPreference.getString(context, "dark_mode") != null &&
                sharedPreference.getString(context, "dark_mode").equals("dark") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }

        if (!url.contains("/pdf_store")) {
            webView.loadUrl(url);
        }
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // Each page start builds a new shared progress dialog and replaces the static
                    // reference, so the one a redirect left showing is dismissed first and
                    // onPageFinished dismisses the last. Failures here are only logged.
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                    mProgress(context, NithraBookStore_SupportStrings.loadPlease, true).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Dismisses whichever dialog mProgress currently points to. If none was ever
                    // built, the resulting exception is only logged.
                    mProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }
        });
        if (!url.contains("/pdf_store")) {
            dialog.show();
        } else {
            custom_tabs(context, url);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Routes like share_funbooks but passes call_from to the detail screen. It also sends
     * "view_order" links to the detail screen and stores no campaign. Its web fallback uses an
     * empty title, so bookWebPage keeps the layout's own title.
     */
    @SuppressLint("SetTextI18n")
    public static void callFrom(Context context, String app_share_url, String call_from) {
        Activity activity = (Activity) context;
        String j;
        if (app_share_url.toString().contains("www")) {
            j = app_share_url.toString()
                    .replaceAll("https://www.books-shop.example/books-shop/", "");
        } else {
            j = app_share_url.toString()
                    .replaceAll("booksshop://books-shop.example/", "");
        }
        String ss[] = j.split("\\&");
        sharedPreference.putString(context, "app_url", app_share_url.toString());
        if (ss[ss.length - 1].contains("single")) {
            Intent intent = new Intent(context, NithraBookStore_Books_View.class);
            intent.putExtra("via_deeplink", false);
            intent.putExtra("callFrom", call_from);
            activity.startActivity(intent);
        } else if (ss[ss.length - 1].contains("grid")) {
            activity.startActivity(new Intent(context, NithraBookStore_Books_list.class));
        } else if (ss[ss.length - 1].contains("view_order")) {
            Intent intent = new Intent(context, NithraBookStore_Books_View.class);
            intent.putExtra("via_deeplink", false);
            intent.putExtra("callFrom", call_from);
            activity.startActivity(intent);
        } else {
            bookWebPage(context, "", sharedPreference.getString(context, "app_url"));
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context mcontext) {
        // Returns the Settings.Secure ANDROID_ID value for this device and app signing key.
        return Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Creates the shared progress dialog.
     */
    public static ProgressDialog mProgress(Context context, String msg, Boolean cancelable) {
        // Replaces the shared reference on every call, so a caller must dismiss any earlier dialog
        // before this, as onPageStarted does.
        mProgress = new ProgressDialog(context);
        mProgress.setMessage(msg);
        mProgress.setCancelable(cancelable);
        return mProgress;
    }

    public static void hideKeyboardFrom(Context context, View view) {
        // A null view is ignored, since its window token is needed to hide the keyboard.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboardFrom(Context context, View view) {
        // A null view is ignored. Otherwise the input method is asked to show the keyboard for
        // this view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Reports true only when the active network uses Wi-Fi or cellular, so other transports such
     * as Ethernet give false. API 23 and later read NetworkCapabilities, and older releases read
     * the deprecated NetworkInfo type.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false;
            }
            android.net.Network nw = cm.getActiveNetwork();
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            connected = actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
        return connected;
    }

    /**
     * Load the URL on the Google Chrome Custom Tab based on page URL.
     */
    public static void custom_tabs(Context context, String url) {
        // Builds a Custom Tab with the app's primary color on the toolbar and slide exit
        // animations. If launching throws ActivityNotFoundException or NullPointerException, a
        // browsable ACTION_VIEW intent is tried. If that also finds no activity, the failure is
        // only logged.
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(context.getResources().getColor(R.color.nithra_book_store_colorPrimary)).build();
            builder.setDefaultColorSchemeParams(defaultColors);
            builder.build().intent.setPackage("com.android.chrome");
            builder.build().launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();
            try {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                viewIntent.setData(Uri.parse(url));
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException p) {
                p.printStackTrace();
            }
        }
    }

    /**
     * The uri argument is used as a package name. The result is true when PackageManager returns
     * info for it and false on NameNotFoundException.
     */
    public static boolean appInstalledOrNot(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // Email validation
    public static boolean emailValidation(String email) {
        email = email.trim();
        String ePattern = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        Log.e("dragon_test", "email : " + email + " :" + m.matches());
        return m.matches();
    }

    // Mobile number validation
    public static boolean mobileNumberValidation(String mobile) {
        mobile = mobile.trim();
        // Exactly ten digits with the first in 6 to 9. "9876543210" passes, while "5876543210" and
        // "+919876543210" fail.
        String ePattern = "^[6-9]\\d{9}$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * Method to get the Activity class that should be opened.
     */
    public static Class getOpenActivity(Context context) {
        // A null name becomes the string "null", which Class.forName cannot find, so callers
        // receive null rather than an exception.
        String className = "" + getClassName(context);
        System.out.println("== book activity : " + className);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Method to get the class name.
     */
    public static String getClassName(Context context) {
        // Prefers the manifest meta-data entry. The preference saved by setAppName is used only
        // when the package lookup throws NameNotFoundException. A missing meta-data key returns
        // null rather than the fallback.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString("nithra.books.NITHRA_BOOKS_MAIN_CLASS");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "" + sharedPreference.getString(context, "USER_APP_OPEN_FROM_ACTIVITY");
    }

    /**
     * Method to get the content to be shared.
     */
    public static String getShareContent(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The fixed text below is returned only when the package lookup fails. A missing key
            // yields null.
            return ai.metaData.getString("app_share_content_book_store");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Shared via Book Store \n\n https://bit.ly/3xc0rfg";
    }

    /**
     * Method to set the App name and related values from the manifest meta-data.
     */
    public static void setAppName(Context context) {
        // Reads the app's manifest meta-data once per call. The source name is taken and appended
        // to data only while app_source_name is empty, so repeated calls do not extend the URL
        // again. The language is overwritten only when its key is present. The main class name is
        // saved for getClassName's fallback. Any exception is logged, and values already set are
        // kept.
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (app_source_name.isEmpty()) {
                app_source_name = bundle.getString("nithra.books.NITHRA_BOOKS_APP_NAME");
                NithraBookStore_Utils.data = NithraBookStore_Utils.data + NithraBookStore_Utils.app_source_name;
            }
            if (bundle.getString("nithra.books.NITHRA_BOOKS_APP_LANGUAGE") != null) {
                app_language = bundle.getString("nithra.books.NITHRA_BOOKS_APP_LANGUAGE");
            }
            sharedPreference.putString(context, "USER_APP_OPEN_FROM_ACTIVITY",
                    bundle.getString("nithra.books.NITHRA_BOOKS_MAIN_CLASS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Reads this app's own package info with no extra flags.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Same lookup as getVersionCode, returning the version name instead of the version
            // code.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Collects each substring between successive open and close markers, scanning left to right.
     * It returns null for a null string, an empty marker, or when no pair is found, and an empty
     * array for an empty string. For "[a][b]" with "[" and "]": pos goes 0 to 1, "a" is added and
     * pos becomes 3, then 3 to 4, "b" is added and pos becomes 6, and 6 < 6 - 1 ends the loop,
     * giving {"a", "b"}.
     */
    public static String[] substringsBetween(final String str, final String open, final String close) {
        if (str == null || TextUtils.isEmpty(open) || TextUtils.isEmpty(close)) {
            return null;
        }

        final int strLen = str.length();
        if (strLen == 0) {
            return new String[0];
        }
        final int closeLen = close.length();
        final int openLen = open.length();
        final List<String> list = new ArrayList<>();
        int pos = 0;
        // The scan stops once fewer characters remain than a close marker would need, or when no
        // further open marker exists.
        while (pos < strLen - closeLen
                && (pos = str.indexOf(open, pos)) >= 0) {
            pos += openLen;
            final int end = str.indexOf(close, pos);

            // An open marker with no matching close ends the scan, and the matches found so far
            // are kept.
            if (end < 0) {
                break;
            }

            list.add(str.substring(pos, end));
            pos = end + closeLen;
        }
        if (list.isEmpty()) {
            return null;
        }

        return list.toArray(new String[0]);
    }

    public static boolean isDarkModeEnabled(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only for the system night mode MODE_NIGHT_YES, so automatic or custom modes count
        // as not dark.
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    public static void switchDarkMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        // Only the system mode MODE_NIGHT_NO switches the app to night. Every other system mode,
        // including YES and AUTO, sets the app's default to no night.
        if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static String getDeviceName() {
        // Produces manufacturer-model-brand-product joined by hyphens.
        return android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL  + "-" + Build.BRAND + "-" + android.os.Build.PRODUCT;
    }

    public static String getUPIReferrer(Context context) {
        String refName = "none";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Prefixing "" turns a missing key into "null". "none" remains only when the package
            // lookup throws. Either value is wrapped as "bookStore/<name>/".
            refName = "" + ai.metaData.getString("com.nithra.pdf_store.UPI_REFERRER");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "bookStore/"+refName+"/";
    }

    public static int getPendingIntent() {
        // From API 31, a PendingIntent needs an explicit mutability flag, so FLAG_MUTABLE is
        // returned there and FLAG_UPDATE_CURRENT on older releases. Only one flag is returned, so
        // callers that need more must add them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_MUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
