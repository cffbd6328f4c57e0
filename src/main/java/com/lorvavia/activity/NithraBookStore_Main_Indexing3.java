/*
 * Routes an incoming deep link to one of the store screens. onCreate first makes sure fav_table
 * exists. It then takes the link from the data_uri extra or else from the intent data, strips one
 * of the known host prefixes, and peels off a trailing close segment that sets the via_deeplink
 * flag. The rest of the link is saved as app_url and split on '&', and the last segment picks the
 * target activity. Links with fewer than three segments, or with nothing after the prefix, go to
 * the main book screen, and each routing branch calls finish() before starting its target.
 */
package com.lorvavia.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_Utils;

public class NithraBookStore_Main_Indexing3 extends AppCompatActivity {

    int position;
    private NithraBookStore_PrefValue sharedPreference;

    /**
     * Defaults to 1 and drops to 0 only when the trailing segment contains both "close" and "0";
     * it is passed on as the via_deeplink extra to the screens that take one.
     */
    int isClosed = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreference = new NithraBookStore_PrefValue();

        NithraBookStore_Utils.setAppName(this);

        // Only ensures fav_table exists; "if not exists" makes repeat launches harmless, and the
        // handle is closed at once because nothing else here uses it.
        SQLiteDatabase favDB = openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        String TABLE_NAME = "fav_table";
        favDB.execSQL("create table if not exists " + TABLE_NAME + "(id integer primary key autoincrement,bookid text)");
        favDB.close();

        Bundle extras = getIntent().getExtras();

        String url = "";

        if (extras != null) {

            // An explicit data_uri extra wins over the intent's data URI; with no extras at all,
            // the data URI is the only source.
            if (extras.getString("data_uri") != null) {

                url = extras.getString("data_uri");

            } else {

                url = getIntent().getData().toString();

            }
        } else {

            url = getIntent().getData().toString();
        }


        if (!url.isEmpty()) {

            String datas = "";

            if (url.contains("https://www.")) {

                if (url.contains("/shop/")) {

                    datas = url.replaceAll("https://www.shop.example/shop/", "");

                } else {

                    datas = url.replaceAll("https://www.shop.example/", "");

                }

            } else if (url.contains("https://")) {

                datas = url.replaceAll("https://shop.example/shop/", "");

            } else {

                datas = url.replaceAll("shopapp://shop.example/", "");

            }

            Log.i("dragon_test", "Main_Index url : " + url);

            // The trailing segment is removed from both datas and the saved app_url. In the
            // example, nd ends in close=0, so isClosed becomes 0, datas becomes a.php?x&y&single
            // and app_url loses &close=0.
            if (datas.contains("&close")) {

                String[] nd = datas.split("\\&");

                if (nd[nd.length - 1].trim().contains("close") && nd[nd.length - 1].trim().contains("0")) {

                    isClosed = 0;
                }

                datas = datas.replace("&" + nd[nd.length - 1], "");

                Log.i("dragon_test", "Main_Index url : " + url.toString());

                sharedPreference.putString(NithraBookStore_Main_Indexing3.this, "app_url", url.toString().replace("&" + nd[nd.length - 1], ""));

                Log.i("dragon_test", "Main_Index split url : " + sharedPreference.getString(NithraBookStore_Main_Indexing3.this, "app_url"));


            } else {


                sharedPreference.putString(NithraBookStore_Main_Indexing3.this, "app_url", url.toString());


            }

            Log.i("dragon_test", "datas url : " + datas);

            Log.i("dragon_test", "datas size : " + datas.length());

            if (!datas.isEmpty()) {

                String[] newdata = datas.split("\\&");

                Log.i("dragon_test", "newdata  : " + newdata.toString());

                Log.i("dragon_test", "newdata length : " + newdata.length);

                for (String str : newdata) {

                    Log.i("dragon_test", "newdata  : " + str);

                }

                // Three or more segments are needed to route by the last one. In the example
                // newdata has three parts and the text after .php? (x&y&single) is saved as
                // books_campaign. The last part, single, then opens the book view with
                // via_deeplink false.
                if (newdata.length > 2) {

                    String[] explode = datas.trim().split("\\.php\\?");

                    sharedPreference.putString(NithraBookStore_Main_Indexing3.this, "books_campaign", "" + (explode.length > 1 ? explode[1] : ""));

                    Intent intent;
                    Log.i("almighty", "isClosed : " + isClosed);
                    Log.i("almighty", "position : " + position);
                    // Matching uses contains, so the order of the checks decides ties: single is
                    // tested before grid and view_order. The view_order branch opens the same book
                    // view as single and only adds callFrom.
                    if (newdata[newdata.length - 1].contains("single")) {

                        intent = new Intent(this, NithraBookStore_Books_View.class);
                        intent.putExtra("via_deeplink", isClosed == 1);
                        finish();
                        startActivityForResult(intent, 1001);

                    } else if (newdata[newdata.length - 1].contains("grid")) {

                        intent = new Intent(this, NithraBookStore_Books_list.class);
                        finish();
                        startActivity(intent);

                    } else if (newdata[newdata.length - 1].contains("view_order")) {

                        intent = new Intent(this, NithraBookStore_Books_View.class);
                        intent.putExtra("via_deeplink", isClosed == 1);
                        intent.putExtra("callFrom", "MainIndex");
                        finish();
                        startActivityForResult(intent, 1001);

                    } else {

                        intent = new Intent(this, NithraBookStore_MainBookActivity.class);
                        intent.putExtra("callFrom", "MainIndex");
                        intent.putExtra("via_deeplink", isClosed == 1);
                        // CLEAR_TASK together with NEW_TASK makes the main book screen the root of
                        // a fresh task, dropping whatever was on the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        finish();
                        startActivity(intent);
                    }

                } else {

                    Intent intent;

                    intent = new Intent(NithraBookStore_Main_Indexing3.this, NithraBookStore_MainBookActivity.class);
                    intent.putExtra("callFrom", "MainIndex");
                    intent.putExtra("via_deeplink", isClosed == 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    startActivity(intent);
                }
            } else {

                Intent intent;

                intent = new Intent(NithraBookStore_Main_Indexing3.this, NithraBookStore_MainBookActivity.class);
                intent.putExtra("callFrom", "MainIndex");
                intent.putExtra("via_deeplink", isClosed == 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(intent);
            }
        }
    }

}
