/*
 * Fills the navigation drawer's menu list from a list of maps: each row shows its title, and a tap
 * opens that row's link in a full-screen WebView dialog and closes the drawer.
 */
package com.lorvavia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_SlideMenuAdapter extends RecyclerView.Adapter<NithraBookStore_SlideMenuAdapter.MyViewHolder> {

    /**
     * Each map supplies a title to show and the link to open when tapped.
     */
    private ArrayList<HashMap<String, Object>> moviesList;
    Context context;
    SQLiteDatabase myDb;
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    DrawerLayout mDrawerLayout;
    LinearLayout navigation_drawer;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView slide_menu_txt;

        public MyViewHolder(View view) {
            super(view);
            slide_menu_txt = view.findViewById(R.id.slide_menu_txt);
        }
    }

    public NithraBookStore_SlideMenuAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList, DrawerLayout mDrawerLayout, LinearLayout navigation_drawer) {
        this.moviesList = moviesList;
        this.context = context;
        this.mDrawerLayout = mDrawerLayout;
        this.navigation_drawer = navigation_drawer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_slide_menu_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Concatenating with "" turns a missing title into the text "null" instead of throwing.
        holder.slide_menu_txt.setText("" + moviesList.get(position).get("title"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row without a link passes the string "null" as the URL. The dialog opens
                // before the drawer is asked to close.
                showPrivacy("" + moviesList.get(position).get("link"));
                mDrawerLayout.closeDrawer(navigation_drawer);
            }
        });


    }

    /**
     * Builds a new dialog on every call. The spinner starts at once and is hidden when the page
     * reports 100% progress; img_loading must hold an AnimationDrawable or the cast throws.
     */
    private void showPrivacy(String url) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.slide_menu_dia_lay);

        final ImageView img = dialog.findViewById(R.id.img_loading);
        WebView webView = dialog.findViewById(R.id.webView);

        img.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    img.setVisibility(View.GONE);
                    frameAnimation.stop();
                }
            }
        });

        webView.loadUrl(url);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
