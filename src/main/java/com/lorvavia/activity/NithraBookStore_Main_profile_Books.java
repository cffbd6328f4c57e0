/*
 * Displays the user's profile and delivery address from values cached in preferences, with links
 * to the address list, order history and the profile editor. onCreate only wires the views and
 * click targets, and all content is filled in onResume. Because of that, changes made in those
 * other activities show up when the user comes back. Details from books_profile and books_address
 * appear only when books_reg_status equals Registration complete; otherwise the name field shows
 * only the stored mobile number.
 */
package com.lorvavia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_Main_profile_Books extends AppCompatActivity {

    TextView view_address_txt, address_txt;
    NithraBookStore_PrefValue sharedPreference;

    TextView view_my_orders_txt, name_edit, mobile_edit_1, mobile_edit_2, email_edit;

    ImageView profile_photo_img, edit_profile;

    Toolbar app_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_profile_book_3);

        sharedPreference = new NithraBookStore_PrefValue();

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);

        name_edit = findViewById(R.id.name_edit);
        mobile_edit_1 = findViewById(R.id.mobile_edit_1);
        mobile_edit_2 = findViewById(R.id.mobile_edit_2);
        email_edit = findViewById(R.id.email_edit);

        address_txt = findViewById(R.id.address_txt);
        profile_photo_img = findViewById(R.id.profile_photo_img);

        view_address_txt = findViewById(R.id.view_address_txt);
        view_address_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NithraBookStore_Main_profile_Books.this, NithraBookStore_AddressViewActivity.class);
                startActivity(intent);
            }
        });

        view_my_orders_txt = findViewById(R.id.view_my_orders_txt);
        view_my_orders_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NithraBookStore_Main_profile_Books.this, NithraBookStore_MyOrders_list.class);
                startActivity(intent);
            }
        });

        edit_profile = findViewById(R.id.edit_profile);
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile screen with call_from set to profile_edit; coming back re-runs
                // onResume, which reloads the edited values.
                startActivity(new Intent(NithraBookStore_Main_profile_Books.this, NithraBookStore_Main_profile.class).putExtra("call_from", "profile_edit"));
            }
        });

        Log.i("dragon_test", "address activity");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes through onBackPressed, which only finishes this activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Placeholder set before the status check: the stored mobile number goes into the name
        // field and stays there when registration is incomplete or the profile array is empty.
        name_edit.setText("" + sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "books_mobile_num"));

        // Exact string comparison; any other status, an empty one included, skips the profile,
        // address and image updates.
        if (sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "books_reg_status").equals("Registration complete")) {

            try {

                // Only the first profile object is used. Email and the second mobile are hidden
                // when blank after trimming, while mobile1 is written without a blank check.
                JSONArray jArr = new JSONArray(sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "books_profile"));

                if (jArr.length() > 0) {

                    JSONObject jsonObject = jArr.getJSONObject(0);

                    name_edit.setText("" + jsonObject.getString("firstname"));

                    if (!jsonObject.getString("email").trim().isEmpty()) {

                        email_edit.setText("" + jsonObject.getString("email"));

                        email_edit.setVisibility(View.VISIBLE);

                    } else {

                        email_edit.setVisibility(View.GONE);
                    }

                    mobile_edit_1.setText("" + jsonObject.getString("mobile1"));

                    if (!jsonObject.getString("mobile2").trim().isEmpty()) {

                        mobile_edit_2.setText("" + jsonObject.getString("mobile2"));

                        mobile_edit_2.setVisibility(View.VISIBLE);

                    } else {

                        mobile_edit_2.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
                System.out.println("EXJSONException===" + e);
            }


            // A separate try block, so a bad profile JSON does not stop the address from loading.
            try {

                JSONArray plArr = new JSONArray(sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "books_address"));

                String add = "";

                if (plArr.length() > 0) {

                    JSONObject jsonObject = plArr.getJSONObject(0);

                    // With no chosen delivery_address id, the first saved address is shown as four
                    // lines: address line, district, state and pincode.
                    if (sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "delivery_address").isEmpty()) {

                        add = jsonObject.getString("addressline1") + "\n" + jsonObject.getString("district") + "\n" + jsonObject.getString("state") + "\n" + jsonObject.getString("pincode");

                        address_txt.setText(add);

                    } else {

                        // Scans every saved address for the chosen id. If none matches,
                        // address_txt keeps its previous text; if several match, the last one
                        // wins. Example: with delivery_address 7 and addresses with ids 3 and 7,
                        // the second entry is shown.
                        for (int i = 0; i < plArr.length(); i++) {

                            JSONObject j_obj = plArr.getJSONObject(i);

                            if (j_obj.getString("id").equals(sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "delivery_address"))) {

                                add = j_obj.getString("addressline1") + "\n" + j_obj.getString("district") + "\n" + j_obj.getString("state") + "\n" + j_obj.getString("pincode");

                                address_txt.setText(add);

                            }
                        }
                    }
                }

            } catch (JSONException e) {
                System.out.println("EXJSONException===" + e);
            }

            // An empty value leaves the image from the layout; "male" picks the male drawable and
            // any other non-empty value picks the female one.
            if (!sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "book_profile_image").isEmpty()) {

                if (sharedPreference.getString(NithraBookStore_Main_profile_Books.this, "book_profile_image").equals("male")) {

                    profile_photo_img.setImageResource(R.drawable.nithra_book_store_male_profile_image);
                } else {

                    profile_photo_img.setImageResource(R.drawable.nithra_book_store_female_profile_image);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
