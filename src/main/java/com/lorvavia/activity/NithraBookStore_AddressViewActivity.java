/*
 * Shows up to two saved delivery addresses read from the JSON array stored in preferences under
 * "books_address", and lets the user pick one, add or edit through the profile screen, or delete
 * one through a server call. The arrays address and address_id, and the tags on the two address
 * TextViews, carry the ids that the click handlers read. Those are filled only by
 * refreshAddressView, which onResume runs on every return to this screen. Adds and edits therefore
 * show up only through the preferences. A delete runs remove_address, which saves the returned
 * list back to the preferences and redraws.
 */
package com.lorvavia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_AddressViewActivity extends AppCompatActivity {

    /**
     * The two address cards and the add card. Which of these are visible is decided by
     * refreshAddressView from how many addresses are held.
     */
    CardView address_1_card, address_2_card, add_address_card;
    ImageView check_address_1, check_address_2, edit_address_1, edit_address_2, delete_address_1, delete_address_2;
    TextView address_1, address_2;

    NithraBookStore_PrefValue sharedPreference;

    Toolbar app_bar;

    /**
     * Parallel arrays in which index i of address is the display text for the id at index i of
     * address_id. Index 0 feeds card 1 and index 1 feeds card 2. They start empty, so the length
     * checks in the card handlers do nothing before the first refresh.
     */
    String[] address = {};
    String[] address_id = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nithra_book_store_activity_address_view);

        sharedPreference = new NithraBookStore_PrefValue();

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);

        address_1_card = findViewById(R.id.address_1_card);
        address_2_card = findViewById(R.id.address_2_card);
        add_address_card = findViewById(R.id.add_address_card);

        address_1 = findViewById(R.id.address_1);
        check_address_1 = findViewById(R.id.check_address_1);
        address_2 = findViewById(R.id.address_2);
        check_address_2 = findViewById(R.id.check_address_2);

        // The tags hold the server id of the address shown in each card, and the delete handlers
        // send that id. Starting them as empty strings means getTag().toString() has a value to
        // read before refreshAddressView sets the real ids.
        address_1.setTag("");
        address_2.setTag("");

        edit_address_1 = findViewById(R.id.edit_address_1);
        edit_address_2 = findViewById(R.id.edit_address_2);
        delete_address_1 = findViewById(R.id.delete_address_1);
        delete_address_2 = findViewById(R.id.delete_address_2);

        // Acts only when at least two addresses are held and card 2 currently shows the check. It
        // then moves the check to card 1 and stores address_id[0] as "delivery_address". It also
        // hides card 1's delete icon and shows card 2's, so the chosen delivery address cannot be
        // deleted from this screen.
        address_1_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    if (address.length>1) {
                        if (check_address_2.getVisibility() == View.VISIBLE) {
                            check_address_2.setVisibility(View.GONE);
                            check_address_1.setVisibility(View.VISIBLE);
                            sharedPreference.putString(NithraBookStore_AddressViewActivity.this, "delivery_address", "" + address_id[0]);
                            delete_address_1.setVisibility(View.GONE);
                            delete_address_2.setVisibility(View.VISIBLE);
                        }
                    }

                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        });

        // Mirror of card 1's handler. It fires only when card 1 holds the check, then stores
        // address_id[1] and swaps which delete icon is shown.
        address_2_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    if (address.length>1) {
                        if (check_address_1.getVisibility() == View.VISIBLE) {
                            check_address_1.setVisibility(View.GONE);
                            check_address_2.setVisibility(View.VISIBLE);
                            sharedPreference.putString(NithraBookStore_AddressViewActivity.this, "delivery_address", "" + address_id[1]);
                            delete_address_1.setVisibility(View.VISIBLE);
                            delete_address_2.setVisibility(View.GONE);
                        }
                    }
                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        });

        // The add and edit handlers all open the profile screen with call_from "address_view" and
        // an action of "add", "edit1" or "edit2". Nothing comes back directly; the result is seen
        // only when onResume re-reads the preferences.
        add_address_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    Intent intent = new Intent(NithraBookStore_AddressViewActivity.this, NithraBookStore_Main_profile.class);
                    intent.putExtra("call_from", "address_view");
                    intent.putExtra("action", "add");
                    startActivity(intent);
                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this, NithraBookStore_SupportStrings.noInternet);
            }
        });

        edit_address_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    Intent intent = new Intent(NithraBookStore_AddressViewActivity.this, NithraBookStore_Main_profile.class);
                    intent.putExtra("call_from", "address_view");
                    intent.putExtra("action", "edit1");
                    startActivity(intent);
                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this, NithraBookStore_SupportStrings.noInternet);

            }
        });

        edit_address_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    Intent intent = new Intent(NithraBookStore_AddressViewActivity.this, NithraBookStore_Main_profile.class);
                    intent.putExtra("call_from", "address_view");
                    intent.putExtra("action", "edit2");
                    startActivity(intent);
                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

            }
        });

        // Asks for confirmation before deleting card 1's address. Connectivity is checked both
        // when the dialog opens and again on yes, since the connection can drop while the dialog
        // is open. Touches outside the dialog do not close it, so only yes or no dismiss it.
        delete_address_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    final Dialog addressRemoveDialog = new Dialog(NithraBookStore_AddressViewActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                    addressRemoveDialog.setContentView(R.layout.nithra_book_store_alert_dia_lay);
                    addressRemoveDialog.setCanceledOnTouchOutside(false);

                    TextView dialogText = addressRemoveDialog.findViewById(R.id.dialog_txt);
                    CardView yesButton = addressRemoveDialog.findViewById(R.id.logout_yes_btn);
                    CardView noButton = addressRemoveDialog.findViewById(R.id.logout_no_btn);

                    dialogText.setText("Are you sure want to remove the address ?");

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                                // Sends the user id stored under "books_user_id" and the id held
                                // in address_1's tag. The dialog is dismissed right after, whether
                                // or not the request was started.
                                remove_address("delete_address", "" + sharedPreference.getString(NithraBookStore_AddressViewActivity.this, "books_user_id"), "" + address_1.getTag().toString());
                            } else
                                NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

                            addressRemoveDialog.dismiss();
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addressRemoveDialog.dismiss();
                        }
                    });

                    addressRemoveDialog.show();
                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

            }
        });

        // Same confirm-and-delete flow as card 1, but it sends the id held in address_2's tag.
        delete_address_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                    final Dialog addressRemoveDialog = new Dialog(NithraBookStore_AddressViewActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                    addressRemoveDialog.setContentView(R.layout.nithra_book_store_alert_dia_lay);
                    addressRemoveDialog.setCanceledOnTouchOutside(false);

                    TextView dialogText = addressRemoveDialog.findViewById(R.id.dialog_txt);
                    CardView yesButton = addressRemoveDialog.findViewById(R.id.logout_yes_btn);
                    CardView noButton = addressRemoveDialog.findViewById(R.id.logout_no_btn);

                    dialogText.setText("Are you sure want to remove the address ?");

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this)) {
                                remove_address("delete_address", "" + sharedPreference.getString(NithraBookStore_AddressViewActivity.this, "books_user_id"), "" + address_2.getTag().toString());
                            } else
                                NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

                            addressRemoveDialog.dismiss();
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addressRemoveDialog.dismiss();
                        }
                    });

                    addressRemoveDialog.show();

                }else
                    NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. The item is still passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up addresses added or edited in the profile screen,
        // which saves them to the preferences.
        refreshAddressView();
    }

    /**
     * Parses the "books_address" array. Each element's addressline1, district, state and pincode
     * are joined with newlines, and a trailing newline is kept. For example, {"addressline1":"12
     * Main St","district":"D","state":"S","pincode":"600001","id":"7"} gives the text "12 Main
     * St\nD\nS\n600001\n" and the id "7". Every element is stored, but only the first two are
     * shown.
     */
    public void refreshAddressView(){
        try {
            // A JSONException, from text that is not an array or from an element missing one of
            // the keys, is only printed. The cards are then drawn from whatever the arrays hold at
            // that point.
            JSONArray result = new JSONArray(sharedPreference.getString(NithraBookStore_AddressViewActivity.this, "books_address"));
            if(result.length() > 0){
                address = new String[result.length()];
                address_id = new String[result.length()];
                for (int i = 0; i < result.length(); i++) {
                    JSONObject obj = result.getJSONObject(i);
                    address[i] = obj.getString("addressline1") + "\n" +
                            obj.getString("district") + "\n" + obj.getString("state") + "\n"
                            + obj.getString("pincode") + "\n";
                    address_id[i] = "" + obj.getString("id");
                }
            }
        } catch (JSONException ex) {
            System.out.println("EXJSONException===" + ex);
        }
        // With two or more addresses, the first two fill the cards and the add card is hidden, so
        // no further address can be added from here. The check goes to whichever id equals the
        // stored "delivery_address". If neither matches, the check and delete icons keep their
        // current visibility.
        if(address.length>1){
            address_1.setText(address[0]);
            address_2.setText(address[1]);
            address_1.setTag(address_id[0]);
            address_2.setTag(address_id[1]);

            if(address_id[0].equals(sharedPreference.getString(NithraBookStore_AddressViewActivity.this, "delivery_address"))){
                check_address_2.setVisibility(View.GONE);
                check_address_1.setVisibility(View.VISIBLE);
                delete_address_1.setVisibility(View.GONE);
                delete_address_2.setVisibility(View.VISIBLE);

            }else if(address_id[1].equals(sharedPreference.getString(NithraBookStore_AddressViewActivity.this, "delivery_address"))){
                check_address_1.setVisibility(View.GONE);
                check_address_2.setVisibility(View.VISIBLE);
                delete_address_1.setVisibility(View.VISIBLE);
                delete_address_2.setVisibility(View.GONE);
            }

            add_address_card.setVisibility(View.GONE);
            address_2_card.setVisibility(View.VISIBLE);
        }else if(address.length>0){
            // Reached with exactly one address. With none held yet, the cards keep their layout
            // state, so the add card stays.
            address_1.setText(address[0]);
            address_1.setTag(address_id[0]);
            // A single address always becomes the delivery address and overwrites any stored
            // choice. Card 1's delete icon is hidden for that reason.
            sharedPreference.putString(NithraBookStore_AddressViewActivity.this, "delivery_address", address_id[0]);
            add_address_card.setVisibility(View.VISIBLE);
            address_2_card.setVisibility(View.GONE);
            check_address_1.setVisibility(View.VISIBLE);
            delete_address_1.setVisibility(View.GONE);
            delete_address_2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a progress dialog, then posts the delete request on a new thread. A Handler built on
     * the calling thread's Looper receives that thread's finishing message and passes the UI work
     * to runOnUiThread. This must be called from a thread with a Looper, or requireNonNull throws.
     * It is called here from click handlers, which run on the main thread.
     */
    public void remove_address(String action, String user_id, String delid) {
        NithraBookStore_Utils.mProgress(NithraBookStore_AddressViewActivity.this, "Removing...", false).show();
        // A one-element array lets the worker thread and the handler share a changeable result.
        // The worker writes it before sending the message, and the handler reads it after. If the
        // request throws, it stays "".
        final String[] result = {""};
        final Looper looper = Looper.myLooper();

        Objects.requireNonNull(looper);
        final Handler handler = new Handler(looper) {
            public void handleMessage(Message msg) {

                Runnable uiRunnableTask = new Runnable() {
                    public void run() {
                        // Ui operations should run on the UI thread here
                        System.out.println("onPostExecute");

                        // The reply counts as a failure when it contains the serverFailed marker
                        // or "[]". The toast then says no internet or no server response,
                        // depending on connectivity at that moment.
                        if (result[0] != null) {
                            try {
                                if(result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].contains("[]")){
                                    if(NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_AddressViewActivity.this))
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.serverNotRes);
                                    else
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.noInternet);

                                }else{
                                    // Any other reply must be an array whose first object has
                                    // "status" and "address". A status of "not_delete" shows the
                                    // addressPrimary toast. The "address" value is still saved to
                                    // the preferences and redrawn, so the list always follows the
                                    // server's copy.
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if(jsonObject.getString("status").equals("not_delete")){
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.addressPrimary);
                                    }

                                    sharedPreference.putString(NithraBookStore_AddressViewActivity.this, "books_address", jsonObject.getString("address"));
                                    refreshAddressView();

                                }

                            } catch (JSONException e) {
                                // A reply that is not a JSON array also lands here, including the
                                // empty string left when the request threw. The user is told, and
                                // the dialog is still dismissed below.
                                e.printStackTrace();
                                NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.serverNotRes);
                            }
                        } else
                            NithraBookStore_Utils.toast_normal(NithraBookStore_AddressViewActivity.this,NithraBookStore_SupportStrings.serverNotRes);
                        // Runs after every branch, including the JSONException path, so the
                        // progress dialog shown at the start is always closed.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(uiRunnableTask);
            }
        };
        Thread feedback_update_thread = new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("feedback_update_thread starts");
                    // All three post fields are sent as strings, because each is concatenated with
                    // "".
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();

                    JSONObject postdata = new JSONObject();
                    try {
                        postdata.put("action", "" + action);
                        postdata.put("user_id", "" + user_id);
                        postdata.put("delid", "" + delid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The request body goes to the endpoint held in NithraBookStore_Utils.data.
                    // The raw reply string is kept for the handler to parse.
                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, postdata);

                    System.out.println("response : data_load - " + result[0]);
                    Log.i("dragon_test","deleted address : " + result[0]);
                    System.out.println("feedback_update_thread ends");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the handler is always signalled and the progress dialog
                // is always dismissed, even when the request threw.
                handler.sendEmptyMessage(0);
            }
        };
        feedback_update_thread.start();

    }
}
