/*
 * Shows the details of one order passed in through the intent extras. onCreate reads the order,
 * fills the header fields, and works out two figures: the list price as the sum of the item
 * prices, and shipping as the amount to pay minus that sum. It then fills a vertical status
 * timeline and a horizontal strip of ordered items. The inner adapter binds each item card and
 * opens that item's link when the device is online. The invoice card opens the invoice link the
 * same way, and the toolbar's up arrow closes the screen.
 */
package com.lorvavia.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.adapter.NithraBookStore_TrackAdapter;
import com.lorvavia.pojoclass.NithraBookStore_Child;
import com.lorvavia.pojoclass.NithraBookStore_Group_item;
import com.lorvavia.pojoclass.NithraBookStore_TimeLine;
import com.lorvavia.pojoclass.NithraBookStore_TimeLineModel;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;

public class NithraBookStore_MyOrderViewPage extends AppCompatActivity{

    Toolbar mToolbar;
    TextView title;
    TextView order_id_txt,list_price_txt,user_name_txt,address_txt,phone_number_txt,
            shipping_charge_txt,total_amount_txt,title_txt,payment_mode,status,dispatch_number,datee_txt;
    LinearLayout dispatch_number_lay;
    RecyclerView my_order_list;

    /**
     * Item-strip adapter; it is only created when the intent carries extras.
     */
    ListAdapter adapter;
    NithraBookStore_PrefValue sharedPreference;
    ArrayList<NithraBookStore_Child> childArrayList;
    /**
     * Order read from the "order_details" extra; the invoice click listener reads it again later,
     * so it is kept as a field.
     */
    NithraBookStore_Group_item order_details;
    ArrayList<NithraBookStore_TimeLine> timeline;
    CardView invoice_card ;

    /**
     * Inner, not static, so the click handler can use the enclosing activity for the network check
     * and the toast.
     */
    public  class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder>
    {
        NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
        private ArrayList<NithraBookStore_Child> childArrayList;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView main_imgg;
            TextView title_txt,quantity,amount_txt;
            CardView back_card;

            public MyViewHolder(View view) {
                super(view);
                main_imgg = itemView.findViewById(R.id.main_imgg);
                title_txt = itemView.findViewById(R.id.title_txt);
                quantity = itemView.findViewById(R.id.quantity);
                amount_txt = itemView.findViewById(R.id.amount_txt);
                back_card = itemView.findViewById(R.id.back_card);
            }
        }

        /**
         * Keeps a reference to the caller's list, not a copy, so the rows show whatever that list
         * holds.
         */
        public ListAdapter(Context context, ArrayList<NithraBookStore_Child> childArrayList) {
            this.childArrayList = childArrayList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nithra_book_store_my_order_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        // replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

                holder.title_txt.setText("" + childArrayList.get(position).getTitle());
                holder.quantity.setText("Quantity : " + childArrayList.get(position).getQuantity());
                holder.amount_txt.setText("\u20B9 " +childArrayList.get(position).getPrice());

            // A throwaway ImageView is made only to get the animated loading drawable; its
            // animation is started so the placeholder moves while Glide loads.
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.nithra_book_store_loading_slider);
            AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
            frameAnimation.start();

            // The same animation serves as the error image, so a failed load keeps showing the
            // loading frames.
            Glide.with(context).load("" + childArrayList.get(position).getThumbnail_image()).
                    placeholder(frameAnimation).error(frameAnimation).
                    into(holder.main_imgg);

            holder.back_card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MyOrderViewPage.this)) {
                        // Appends "&view_order" to the trimmed item link and passes
                        // "my_order_view" as the third argument; position is final so the listener
                        // can capture it.
                        NithraBookStore_Utils.callFrom(context,childArrayList.get(position).getApp_url().trim()+"&view_order","my_order_view");
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_MyOrderViewPage.this, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return childArrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is only reused
            // for the same position; onCreateViewHolder ignores the type and inflates the same
            // layout.
            return position;
        }
    }


    /**
     * Rows for the status timeline; the track adapter gets this list in onCreate.
     */
    ArrayList<NithraBookStore_TimeLineModel> mDataList;
    /**
     * Running list-price total; it starts at 0 for each new activity instance.
     */
    int sum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_my_order_view_page);
        sharedPreference = new NithraBookStore_PrefValue();
        childArrayList = new ArrayList<>();
        timeline = new ArrayList<>();

        mDataList = new ArrayList<>();

        mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is set by the setSupportActionBar call just above, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
        title = findViewById(R.id. title);
        title.setText("Order details");
        order_id_txt = findViewById(R.id. order_id_txt);

        user_name_txt = findViewById(R.id. user_name_txt);
        address_txt = findViewById(R.id. address_txt);
        phone_number_txt = findViewById(R.id. phone_number_txt);


        list_price_txt = findViewById(R.id. list_price_txt);
        shipping_charge_txt = findViewById(R.id. shipping_charge_txt);
        total_amount_txt = findViewById(R.id. total_amount_txt);

        title_txt = findViewById(R.id. title_txt);
        payment_mode = findViewById(R.id. payment_mode);
        status = findViewById(R.id. status);
        dispatch_number = findViewById(R.id. dispatch_number);
        datee_txt = findViewById(R.id. datee_txt);
        invoice_card = findViewById(R.id. invoice_card);
        dispatch_number_lay = findViewById(R.id. dispatch_number_lay);

        my_order_list = findViewById(R.id. my_order_list);



        Bundle bundle = getIntent().getExtras();
        // Without extras, every view keeps its layout default and neither list gets an adapter.
        if (bundle != null)
        {

            order_details = (NithraBookStore_Group_item) bundle.getSerializable("order_details");

            order_id_txt.setText(order_details.getOrder_id());
            payment_mode.setText(order_details.getPaymethod());
            status.setText(order_details.getStatus());
            // An empty or whitespace-only dispatch number hides the whole dispatch row instead of
            // showing a blank value.
            if (!order_details.getDispatch_number().trim().isEmpty()) {
                dispatch_number.setText(order_details.getDispatch_number());
            } else {
                dispatch_number_lay.setVisibility(View.GONE);
            }

            datee_txt.setText(order_details.getOrder_at());

            invoice_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MyOrderViewPage.this)) {
                        NithraBookStore_Utils.bookWebPage(NithraBookStore_MyOrderViewPage.this, "Invoice Details", order_details.getInvoice_link());
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_MyOrderViewPage.this, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            // Replaces the empty list made at the start with the order's own item list, which the
            // adapter below displays.
            childArrayList = order_details.getOrder_details();

            total_amount_txt.setText("\u20B9 " +order_details.getAmounttopay());

            user_name_txt.setText(order_details.getName().trim());
            phone_number_txt.setText(order_details.getMobileNumber().trim());

            address_txt.setText("" + order_details.getAddressDetails().trim());



            // Prices are parsed as whole numbers; for example, items priced "200" and "150" give a
            // sum of 350.
            for (int i = 0; i < childArrayList.size(); i++) {
                sum = sum + Integer.parseInt(childArrayList.get(i).getPrice());
            }
            list_price_txt.setText("\u20B9 " +sum);

            // Shipping is derived, not read: an amount to pay of "400" with a sum of 350 shows a
            // shipping charge of 50.
            int shiiping = Integer.parseInt(order_details.getAmounttopay()) - sum;
            shipping_charge_txt.setText("\u20B9 " +shiiping);



            timeline = order_details.getStatus_timeline();

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets mDataList while it is still empty; the rows are added afterwards,
            // with no notify call.
            NithraBookStore_TrackAdapter mAdapter = new NithraBookStore_TrackAdapter(this, mDataList);
            recyclerView.setAdapter(mAdapter);


                for (int i = 0; i < timeline.size(); i++)
                {
                    // Copies each status entry's message, time and confirmed flag into a timeline
                    // row, keeping the server's order.
                    mDataList.add(new NithraBookStore_TimeLineModel(timeline.get(i).getMsg(), timeline.get(i).getAt(), timeline.get(i).getIsconformed()));
                }

                // With fewer than two entries, a pending "Waiting for Dispatch" step with flag "0"
                // is added, so a single "placed" entry still shows a next step. With no entries at
                // all, only this row appears.
                if (mDataList.size()<2)
                {
                    mDataList.add(new NithraBookStore_TimeLineModel("Waiting for Dispatch", "Processing", "0"));
                }


            // The ordered items scroll sideways, unlike the vertical timeline above.
            my_order_list.setLayoutManager(new LinearLayoutManager(NithraBookStore_MyOrderViewPage.this, LinearLayoutManager.HORIZONTAL, false));

            adapter = new ListAdapter(NithraBookStore_MyOrderViewPage.this, childArrayList);
            my_order_list.setAdapter(adapter);

        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the activity; the event still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
