/*
 * Shows one notification's message, either as an HTML body wrapped in a page with a 20px font and
 * a Tamil font from the app's assets, or as a page loaded directly when the message starts with
 * https. The id, title, message and a return flag arrive as intent extras. The id marks the
 * matching noti_cal row closed, and the flag, also kept in preferences, decides on back whether
 * the main book screen opens. Link taps inside the page lead to app screens, a web page helper or
 * an outside browser. A share button lists the plain-text ACTION_SEND apps and sends the message,
 * converted to Tamil text, to the chosen one.
 */
package com.lorvavia.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.CodetoTamilUtil;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationViewActivity extends AppCompatActivity {

    WebView content_view;
    String title, message;
    NestedScrollView scrool;
    AppCompatButton btn_close;
    NithraBookStore_PrefValue sharedPreference;
    /**
     * Name of the notification table; onCreate creates it and updates rows in it.
     */
    String tablenew = "noti_cal";
    /**
     * Opened in onCreate and closed in onDestroy, so it is valid for the whole visible life of the
     * screen.
     */
    SQLiteDatabase myDB;
    String str_title = "";
    /**
     * show_ads holds the Noti_add extra, where 1 sends back to the main screen; show_id is the
     * notification row id, 0 until the extras are read.
     */
    int show_ads,show_id;
    String time;
    /**
     * Refilled on each share tap; the adapter and the item click both read this list, so a list
     * position indexes the same app in both.
     */
    List<ResolveInfo> listApp;
    public LinearLayout ads_lay;
    PackageManager pm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.st_lay);
        sharedPreference = new NithraBookStore_PrefValue();
        // The database file is private to the app and is created on first open.
        myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null);

        // The three tables are created only if missing, so later updates and queries work on a
        // fresh install; isshow starts at 0 for new rows.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS " + tablenew +
                " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ",title VARCHAR"
                + ",message VARCHAR"
                + ",date VARCHAR"
                + ",time VARCHAR"
                + ",isclose INT(4)"
                + ",isshow INT(4) default 0"
                + ",type VARCHAR"
                + ",bm VARCHAR"
                + ",ntype VARCHAR"
                + ",url VARCHAR);");
        myDB.execSQL("CREATE TABLE IF NOT EXISTS share_noti"
                + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ",title VARCHAR"
                + ",sahre_msg VARCHAR"
                + ",date VARCHAR"
                + ",time VARCHAR"
                + ");");

        myDB.execSQL("CREATE TABLE IF NOT EXISTS notify_mark" + " (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer" + ");");

        content_view = findViewById(R.id.web);
        myDB.execSQL("update " + tablenew + " set isclose='1' where id='" + show_id + "'");

        // getInt gives 0 for a missing key, so a missing idd or Noti_add acts as id 0 or as no
        // return flag.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int idd = extras.getInt("idd");
            int Noti_add = extras.getInt("Noti_add");
            title = extras.getString("title");
            message = extras.getString("message");
            show_id = idd;
            show_ads = Noti_add;
            // Stored so onBackPressed can read the flag from preferences rather than from the
            // intent.
            sharedPreference.putInt(getApplicationContext(), "Noti_add", show_ads);
            str_title = title;
        }

        // Marks the row with this id as closed (isclose 1); the int id is joined straight into the
        // SQL text.
        myDB.execSQL("update " + tablenew + " set isclose='1' where id='" + show_id + "'");
        String sur = "select * from notify_mark where id =" + show_id;
        myDB.rawQuery("" + sur, null).close();


        FloatingActionButton fab_share1 = findViewById(R.id.fab_share1);

        fab_share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Html.fromHtml(message).toString();
                final Dialog shareDialog = new Dialog(NotificationViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                shareDialog.setContentView(R.layout.share_dialog);
                ListView lvShareApp = shareDialog.findViewById(R.id.share_list);
                // The app list is built at tap time, so it shows the apps installed right now.
                listApp = showAllShareApp();
                pm = getPackageManager();
                if (listApp != null) {
                    lvShareApp.setAdapter(new MyAdapter(NotificationViewActivity.this, pm, listApp));
                    lvShareApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String share_text = message;
                            // <tt> sections are swapped for placeholders so they skip the Tamil conversion
                            String[] strr = NithraBookStore_Utils.substringsBetween(share_text, "<tt>", "</tt>");
                            // A null result means no <tt> section was found; the whole message
                            // then goes through the conversion in the else branch.
                            if (strr != null) {
                                Log.e("strrr", "" + strr.length);
                                for (int i = 0; i < strr.length; i++) {
                                    // Example: "a<tt>X</tt>b" with strr ["X"] becomes
                                    // "a<tt>((?))0((?))</tt>b". The markers on both sides keep
                                    // index 1 apart from index 10. The swap back further down
                                    // finds only markers that come out of the conversion
                                    // unchanged.
                                    share_text = share_text.replace(strr[i], "((?))" + i + "((?))");
                                    Log.e("strrrr1", share_text);
                                }
                                // Html.fromHtml strips tags and decodes entities before the Tamil
                                // conversion, so only plain text is converted.
                                share_text = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(share_text).toString());
                                for (int i = 0; i < strr.length; i++) {
                                    // Each marker is replaced by the tag-free text of its original
                                    // <tt> section, so that text skips the Tamil conversion.
                                    share_text = share_text.replace("((?))" + i + "((?))", Html.fromHtml(strr[i]).toString());
                                    Log.e("strrrr2", share_text);
                                }
                                // Each entry of rep is replaced by the entry at the same index of
                                // repby, so both arrays must keep the same length; both numeric
                                // codes after the dollar code map to a prime mark.
                                String[] rep = {"&#36;", "&#8242;", "&#39;"};
                                String[] repby = {"$", "′", "′"};
                                for (int i = 0; i < rep.length; i++) {
                                    share_text = share_text.replace(rep[i], repby[i]);
                                }
                                share(listApp.get(position), share_text);
                            } else {
                                share_text = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(share_text).toString());
                                String[] rep = {"&#36;", "&#8242;", "&#39;"};
                                String[] repby = {"$", "′", "′"};
                                for (int i = 0; i < rep.length; i++) {
                                    share_text = share_text.replace(rep[i], repby[i]);
                                }
                                share(listApp.get(position), share_text);
                            }
                            // The dialog closes only after share has started the chosen app.
                            shareDialog.dismiss();
                        }
                    });
                }
                shareDialog.show();
            }
        });

        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // returning true consumes the long click so no context menu pops up
                return true;
            }
        });

        // Shows the title from the extras, or an empty header when there were none.
        TextView t = this.findViewById(R.id.sticky);

        t.setText(str_title);

        WebSettings webSettings = content_view.getSettings();
        // Force dark applies only when the saved mode is "dark", the device runs Android Q or
        // later, and the WebView reports FORCE_DARK support; otherwise the page renders normally.
        if (sharedPreference.getString(NotificationViewActivity.this, "dark_mode") != null) {
            if (sharedPreference.getString(NotificationViewActivity.this, "dark_mode").equals("dark")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(content_view.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                }
            }
        }

        // JavaScript is on for both the loaded URL and the built HTML body.
        webSettings.setJavaScriptEnabled(true);
        // The message goes in as raw HTML after three line breaks; the font face is the asset font
        // declared in the second style block.
        String data = "<!DOCTYPE html><html><head><style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style></head><body><br><br><br>" + message + "</body></html>";


        // Only text starting with "https" is loaded as an address; any other message, including
        // one starting with "http:", is shown as HTML.
        if (message.startsWith("https")) {
            content_view.loadUrl(message);
        } else {
            content_view.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
        }

        content_view.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // Every path returns true, so the WebView never follows a link itself; when offline
            // the tap only shows a toast.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (NithraBookStore_Utils.isNetworkAvailable(NotificationViewActivity.this)) {
                    // Links to the store's host stay in the app; any other link goes to a
                    // browsable ACTION_VIEW intent, and a missing handler is only logged.
                    if (url.contains("bookstore.example/")) {
                        if (!url.isEmpty()) {

                            // The full link is saved as app_url for the screen opened next to
                            // read.
                            sharedPreference.putString(NotificationViewActivity.this, "app_url", url);

                            // The known prefix is stripped to leave the path and query. For
                            // example, a www link under /bookstore/ to x.php?a=1&b=2&c=single
                            // leaves "x.php?a=1&b=2&c=single".
                            String url_ = "";
                            if (url.contains("https://www.")) {
                                if (url.contains("/bookstore/")) {
                                    url_ = url.replaceAll("https://www.bookstore.example/bookstore/", "");
                                } else {
                                    url_ = url.replaceAll("https://www.bookstore.example/", "");
                                }
                            } else if (url.contains("https://")) {
                                url_ = url.replaceAll("https://bookstore.example/bookstore/", "");
                            } else {
                                url_ = url.replaceAll("bookstore://bookstore.example/", "");
                            }

                            if (!url_.isEmpty()) {

                                // Splitting that example on & gives three parts; fewer than three
                                // parts opens the web page helper instead of a native screen.
                                String[] newdata = url_.split("\\&");
                                Log.i("dragon_test", "newdata  : " + newdata.toString());
                                Log.i("dragon_test", "newdata length : " + newdata.length);
                                if (newdata.length > 2) {
                                    // The text after ".php?" is saved as the campaign,
                                    // "a=1&b=2&c=single" in the example, or "" when there is no
                                    // ".php?".
                                    String parm[] = url_.trim().split("\\.php\\?");
                                    sharedPreference.putString(NotificationViewActivity.this, "books_campaign", (parm.length > 1 ? parm[1] : "") + "");
                                    // Only the last parameter picks the screen, checked in order
                                    // single, grid, view_order; the example's "c=single" opens the
                                    // single book view.
                                    if (newdata[newdata.length - 1].contains("single")) {
                                        Intent i1 = new Intent(NotificationViewActivity.this, NithraBookStore_Books_View.class);
                                        startActivity(i1);
                                    } else if (newdata[newdata.length - 1].contains("grid")) {
                                        Intent i1 = new Intent(NotificationViewActivity.this, NithraBookStore_Books_list.class);
                                        startActivity(i1);
                                    } else if (newdata[newdata.length - 1].contains("view_order")) {
                                        Intent i1 = new Intent(NotificationViewActivity.this, NithraBookStore_Books_View.class);
                                        // The same book view is opened with callFrom set to
                                        // MainIndex for the order case.
                                        i1.putExtra("callFrom", "MainIndex");
                                        startActivity(i1);
                                    } else {
                                        NithraBookStore_Utils.bookWebPage(NotificationViewActivity.this, "", url);
                                    }
                                } else {
                                    NithraBookStore_Utils.bookWebPage(NotificationViewActivity.this, "", url);
                                }
                            } else {
                                NithraBookStore_Utils.bookWebPage(NotificationViewActivity.this, "", url);
                            }
                        }
                    } else {
                        Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setData(Uri.parse(url));
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    NithraBookStore_Utils.toast_normal(NotificationViewActivity.this, NithraBookStore_SupportStrings.noInternet);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // A progress dialog is shown at each page start; any exception while showing
                    // it is logged so loading goes on.
                    NithraBookStore_Utils.mProgress(NotificationViewActivity.this, "Loading Please wait...", true).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Dismisses the dialog kept in the utility's static mProgress field, the one
                    // made at page start.
                    NithraBookStore_Utils.mProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }
        });

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button uses the same exit path as the back key.
                onBackPressed();
            }
        });

    }

    /**
     * Finds every activity that accepts ACTION_SEND with type text/plain; the extra text plays no
     * part in intent matching.
     */
    private List<ResolveInfo> showAllShareApp() {
        List<ResolveInfo> listApp = new ArrayList<>();
        Intent itShare = new Intent(Intent.ACTION_SEND, null);
        itShare.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        itShare.setType("text/plain");
        PackageManager pm = getPackageManager();
        listApp = pm.queryIntentActivities(itShare, 0);
        return listApp;
    }

    /**
     * The com.whatsapp package gets a send link built from the text; any other app gets an
     * explicit ACTION_SEND aimed at the chosen activity.
     */
    private void share(final ResolveInfo resInfo, String message) {
        if (resInfo.activityInfo.packageName.equals("com.whatsapp")) {
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setType("text/*");
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, str_title);
            // Only &, + and # are escaped as %26, %2B and %23, so they stay part of the text
            // parameter instead of acting as link syntax; the promo line comes before and after
            // the message.
            String url = "whatsapp://send?text=To get more information useful information about books, download Example Reader App : https://share.example/app"
                    + "\n" + "\n" + message.replaceAll("&", "%26").replaceAll("\\+", "%2B").replaceAll("#", "%23") + "\n"
                    + "\n" + "To get more information useful information about books, download Example Reader App : https://share.example/app";
            // The action set above is replaced by ACTION_VIEW with the send link as data, and the
            // intent is pinned to that package.
            whatsappIntent.setAction(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(url));
            whatsappIntent.setPackage("com.whatsapp");
            startActivity(whatsappIntent);

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, str_title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "To get more information useful information about books, download Example Reader App : https://share.example/app"
                    + "\n" + "\n" + message + "\n"
                    + "\n" + "To get more information useful information about books, download Example Reader App : https://share.example/app");
            // The explicit component from the ResolveInfo sends the intent to exactly the activity
            // picked in the list.
            shareIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            shareIntent.setType("text/*");
            startActivity(shareIntent);

        }
    }

    @Override
    public void onBackPressed() {
        // A flag of 1 is reset to 0 before the main book screen opens, so a later back from
        // another notification that has no flag only closes the screen.
        if(sharedPreference.getInt(NotificationViewActivity.this, "Noti_add") == 1){
            sharedPreference.putInt(getApplicationContext(), "Noti_add", 0);
            Intent i1 = new Intent(this, NithraBookStore_MainBookActivity.class);
            finish();
            startActivity(i1);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        Log.i("almighty", "hello onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("almighty", "hello onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i("almighty", "hello onDestroy");
        // Closes the connection opened in onCreate; nothing in this screen uses it after this.
        myDB.close();
        super.onDestroy();
    }

    /**
     * Lists the share targets with icon, label and package name; getItemId is always 0 and only
     * the position is used.
     */
    class MyAdapter extends BaseAdapter {
        PackageManager pm;

        List<ResolveInfo> list;
        Context mcontext;

        public MyAdapter(NotificationViewActivity NotificationViewActivity, PackageManager packageManager, List<ResolveInfo> listApp) {
            this.mcontext = NotificationViewActivity;
            this.pm = packageManager;
            this.list = listApp;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; its holder is kept as the
            // view's tag so reuse skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NotificationViewActivity.this).inflate(R.layout.layout_share_app, parent, false);
                holder.ivLogo = convertView.findViewById(R.id.iv_logo);
                holder.tvAppName = convertView.findViewById(R.id.tv_app_name);
                holder.tvPackageName = convertView.findViewById(R.id.tv_app_package_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ResolveInfo info = list.get(position);
            // Icon and label are loaded through the PackageManager each time a row is bound.
            holder.ivLogo.setImageDrawable(info.loadIcon(pm));
            holder.tvAppName.setText(info.loadLabel(pm));
            holder.tvPackageName.setText(info.activityInfo.packageName);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView ivLogo;
        TextView tvAppName, tvPackageName;

    }

}
