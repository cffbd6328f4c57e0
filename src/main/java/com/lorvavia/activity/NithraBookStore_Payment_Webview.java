/*
 * Runs a payment page inside a WebView and moves the user back into the app when the page says so.
 * The page comes from the url extra: a non-empty post extra makes it a POST with that body, and
 * anything else makes it a plain GET. Caching is off, and every redirect stays inside the same
 * WebView. Page scripts reach the app through the object registered as Android, whose showToast
 * sends home_page, view_cart and my_orders to the main book screen on a fresh task. Back presses
 * are swallowed, leaving those messages to move the user on.
 */
package com.lorvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_Utils;

public class NithraBookStore_Payment_Webview extends AppCompatActivity {

    WebView content_view;
    NithraBookStore_PrefValue sp = new NithraBookStore_PrefValue();
    String product_id = "";
    /**
     * Holds the last message the page sent through showToast.
     */
    String clicktxt = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_webview);

        content_view = findViewById(R.id.loadwebview);
        // Consuming long presses keeps the WebView from starting text selection or its context
        // menu.
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        String post = "";

        try {
            post = extras.getString("post");

        } catch (Exception e) {
            e.printStackTrace();
        }
        content_view.getSettings().setJavaScriptEnabled(true);

        // Forced dark rendering applies only when the stored dark_mode value is "dark", on Android
        // 10 or later, and when the installed WebView supports the feature.
        if (sp.getString(NithraBookStore_Payment_Webview.this, "dark_mode") != null && sp.getString(NithraBookStore_Payment_Webview.this, "dark_mode").equals("dark")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(content_view.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            }
        }
        // Exposes WebAppInterface to page scripts as the global Android object.
        content_view.addJavascriptInterface(new NithraBookStore_Payment_Webview.WebAppInterface(this), "Android");
        content_view.getSettings().setSupportMultipleWindows(true);
        content_view.setWebChromeClient(new WebChromeClient());
        content_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The smallest initial scale, together with overview mode and a wide viewport, opens the
        // page zoomed out to fit its width.
        content_view.setInitialScale(1);
        content_view.getSettings().setLoadWithOverviewMode(true);
        content_view.getSettings().setUseWideViewPort(true);
        content_view.getSettings().setJavaScriptEnabled(true);
        content_view.getSettings().setDomStorageEnabled(true);
        // History, form data and cache are cleared and LOAD_NO_CACHE is set, so the payment page
        // is fetched from the network, not from stored copies.
        content_view.clearHistory();
        content_view.clearFormData();
        content_view.clearCache(true);

        content_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        System.out.println("post details : " + post);

        // A non-empty post extra becomes the request body for postUrl; getBytes uses the platform
        // default charset, which is UTF-8 on Android.
        if (post != null && !post.equals("")) {

            content_view.postUrl(url, post.getBytes());
        } else

            content_view.loadUrl(url);
        content_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url + "", favicon);

            }

            // Every navigation, redirects included, loads in this same WebView and not in an
            // outside browser; returning true skips the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("redirect url : " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url + "");

            }
        });

    }


    /**
     * Back key-down events are consumed, so back never closes this screen or steps back through
     * page history; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Bridge object whose annotated methods page scripts can call.
     */
    private class WebAppInterface {

        Context context;

        public WebAppInterface(NithraBookStore_Payment_Webview c) {
            context = c;
        }

        /**
         * Handles navigation requests sent from the payment page.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // Runs on a WebView background thread, not the UI thread. Each recognised message
            // closes this screen and starts the main book screen with flags that clear the
            // existing task, passing via_deeplink as false; view_cart and my_orders first set the
            // static isPaymentResult. Unknown strings only update clicktxt.
            System.out.println("webview interface : " + toast);
            clicktxt = toast;
            switch (toast) {
                case "home_page": {
                    finish();
                    Intent intent = new Intent(NithraBookStore_Payment_Webview.this, NithraBookStore_MainBookActivity.class);
                    intent.putExtra("via_deeplink", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                }
                case "view_cart": {
                    NithraBookStore_Utils.isPaymentResult = "view_cart";
                    finish();
                    Intent intent = new Intent(NithraBookStore_Payment_Webview.this, NithraBookStore_MainBookActivity.class);
                    intent.putExtra("via_deeplink", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                }
                case "my_orders": {
                    NithraBookStore_Utils.isPaymentResult = "my_orders";
                    finish();
                    Intent intent = new Intent(NithraBookStore_Payment_Webview.this, NithraBookStore_MainBookActivity.class);
                    intent.putExtra("via_deeplink", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }


}
