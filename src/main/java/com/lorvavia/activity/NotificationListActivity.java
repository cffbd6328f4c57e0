/*
 * Shows the notifications stored in the noti_cal table of the private myDB database as a
 * newest-first list, and lets the user open them or delete them. onCreate creates the tables and
 * calls setada. setada reads every row into parallel arrays and into the players row maps that
 * back CustomAdapter, and it runs again after each confirmed delete. Selection mode is held in
 * shared fields: chk_val turns it on, checkBoxState holds each row's tick, and checkk_val gathers
 * one " or id='x'" clause per ticked row for delet_fun to turn into a WHERE clause. The menu
 * handlers, the back key and the up arrow leave selection mode by resetting those fields and
 * toggling the same four menu items.
 */
package com.lorvavia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.ColorGenerator;
import com.lorvavia.supports.TextDrawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NotificationListActivity extends AppCompatActivity {
    RelativeLayout txtNoNotification;
    LayoutInflater inflater;
    CustomAdapter adapter;
    Toolbar toolbar;
    ListView notification_list;
    /**
     * One flag per entry of players, at the same index. getView reads it to tick each box. It is
     * reallocated as all false on each reload and whenever selection mode is entered or left.
     */
    boolean[] checkBoxState;
    SQLiteDatabase myDB, myDB1;
    /**
     * Set to 1 when the last setada found no rows and to 0 otherwise; the refresh action enters
     * selection mode only when it is 0.
     */
    int val;
    boolean isData = false;
    String tablenew = "noti_cal";
    /**
     * Parallel arrays that setada fills with one slot per row, in newest-first order. The adapter
     * reads ismarkk and isclose by list position, and isclose is updated in place when a row is
     * opened.
     */
    int[] Id, isclose, ismarkk;
    String[] bm, urll, ntype, msgTime, message, title, msgType;
    int[] ads_view;
    LinearLayout ads_lay;
    private Menu _menu = null;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    NithraBookStore_PrefValue sharedPreference;
    /**
     * chk_val is true while selection mode shows the checkboxes, long_val records that the mode
     * began with a long press, and chk_all records that the select-all action ticked every row.
     */
    Boolean chk_val = false, long_val = false, chk_all = false;
    ArrayList<HashMap<String, Object>> players;
    /**
     * List position of the row that was long-pressed; the tick loops read it only while long_val
     * is true.
     */
    int chkd_val = 0;
    /**
     * Accumulated " or id='x'" clauses, one per ticked row. An empty value means nothing is
     * selected, and then the delete action does nothing.
     */
    String checkk_val = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_lay);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        sharedPreference = new NithraBookStore_PrefValue();
        // Both databases are private to the app and are created on first open; onDestroy closes
        // them.
        myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        myDB1 = openOrCreateDatabase("myDB1", MODE_PRIVATE, null);
        // Creating the table here with IF NOT EXISTS lets setada query it before any notification
        // has been stored. The time column is expected to hold "H:mm" text, because getView
        // converts it with convert_str.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS " + tablenew + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);");
        // notify_mark holds ids of marked notifications; setada sets ismarkk to 1 for a row when
        // any notify_mark row carries its id.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer);");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
        txtNoNotification = findViewById(R.id.txtNoNotification);
        ads_lay = findViewById(R.id.ads_lay);
        notification_list = findViewById(R.id.notification_list);
        // setada must run after the views are found, since it sets their visibility and attaches
        // the adapter.
        setada();
    }

    /**
     * Confirms and runs a delete. id is the accumulated " or id='x'" string; deleteMode 0 deletes
     * only those ids, any other value empties the whole table.
     */
    public void delet_fun(String id, int deleteMode) {
        final Dialog no_datefun = new Dialog(NotificationListActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        no_datefun.setContentView(R.layout.nithra_book_store_alert_dia_lay);
        CardView logout_yes_btn = no_datefun.findViewById(R.id.logout_yes_btn);
        CardView logout_no_btn = no_datefun.findViewById(R.id.logout_no_btn);
        TextView dialog_txt = no_datefun.findViewById(R.id.dialog_txt);
        if (deleteMode == 0) {
            dialog_txt.setText("Do you want delete the selected Notifications?");
        } else {
            dialog_txt.setText("Do you want delete all notifications?");
        }

        logout_yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreference.removeString(NotificationListActivity.this, "imgURL" + id);
                // id holds " or id='x'..." clauses; substring(4) drops the leading " or "
                if (deleteMode == 0)
                    myDB.execSQL("delete from " + tablenew + " where " + id.substring(4));
                else
                    myDB.execSQL("delete from " + tablenew);
                // After the delete the screen leaves selection mode: only the refresh action stays
                // visible and the up arrow is hidden.
                MenuItem action_delete = _menu.findItem(R.id.action_delete);
                MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                MenuItem action_no = _menu.findItem(R.id.action_no);
                MenuItem action_all = _menu.findItem(R.id.action_all);
                action_delete.setVisible(false);
                action_no.setVisible(false);
                action_all.setVisible(false);
                action_refresh.setVisible(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                // Resetting every selection field before setada keeps stale clauses or ticks from
                // carrying over into the reloaded list.
                checkk_val = "";
                chk_val = false;
                long_val = false;
                chk_all = false;
                chkd_val = 0;
                // Reloads from the table; if the table is now empty, setada shows the empty
                // message and hides the list.
                setada();
                no_datefun.dismiss();
            }
        });
        logout_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_datefun.dismiss();
            }
        });
        no_datefun.show();
    }

    /**
     * Reformats a 24-hour "HH:mm" string as "hh:mm a", so "18:40" gives "06:40 PM", with the AM/PM
     * marker taken from the default locale. Text that does not parse returns "" instead of
     * throwing.
     */
    public String convert_time(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
        Date dt = null;
        try {
            dt = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        System.out.println(dt);
        System.out.println(sdfs.format(dt));
        return sdfs.format(dt);
    }

    /**
     * Parses only the date argument with the "dd/MM/yyyy" pattern; the time argument is not read.
     * Returns null when the date does not parse.
     */
    public Date convert_str(String date, String time) {
        Date dt = null;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            dt = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * Reloads the list from noti_cal, newest first by id. With no rows it shows the empty message
     * and leaves players and the adapter as they were. Otherwise it rebuilds every array, players
     * and checkBoxState, and sets a new adapter, which clears any ticks.
     */
    public void setada() {
        String sql = "select * from " + tablenew + " order by id desc";
        Cursor cur = myDB.rawQuery("" + sql, null);
        if (cur.getCount() == 0) {
            txtNoNotification.setVisibility(View.VISIBLE);
            notification_list.setVisibility(View.GONE);
            // A val of 1 stops the refresh action from entering selection mode on an empty list.
            val = 1;
            ads_lay.setVisibility(View.GONE);
            isData = false;
        } else {
            isData = true;
            val = 0;
            txtNoNotification.setVisibility(View.GONE);

            players = new ArrayList<HashMap<String, Object>>();

            Id = new int[cur.getCount()];
            ismarkk = new int[cur.getCount()];
            isclose = new int[cur.getCount()];
            title = new String[cur.getCount()];
            message = new String[cur.getCount()];
            msgType = new String[cur.getCount()];
            msgTime = new String[cur.getCount()];

            bm = new String[cur.getCount()];
            urll = new String[cur.getCount()];
            ntype = new String[cur.getCount()];
            ads_view = new int[cur.getCount()];

            // Each row costs one extra notify_mark query to work out its mark flag.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                Id[i] = cur.getInt(cur.getColumnIndex("id"));
                String qq = "select * from notify_mark where id =" + Id[i];
                Cursor cr = myDB.rawQuery("" + qq, null);
                if (cr.getCount() == 0) {
                    ismarkk[i] = 0;
                } else {
                    ismarkk[i] = 1;
                }
                cr.close();
                title[i] = cur.getString(cur.getColumnIndex("title"));
                message[i] = cur.getString(cur.getColumnIndex("message"));
                msgType[i] = cur.getString(cur.getColumnIndex("type"));
                isclose[i] = cur.getInt(cur.getColumnIndex("isclose"));
                bm[i] = cur.getString(cur.getColumnIndex("bm"));
                urll[i] = cur.getString(cur.getColumnIndex("url"));
                ntype[i] = cur.getString(cur.getColumnIndex("ntype"));
                // Date and time are joined with a comma so that getView can split them back.
                // getView takes the second piece of the split as the time, so the date text must
                // not contain a comma.
                msgTime[i] = cur.getString(cur.getColumnIndex("date")) + "," + cur.getString(cur.getColumnIndex("time"));
                // The map keys set here ("idd", "bm", "msgTime", "message" and the rest) are the
                // ones getView and the click handlers read back.
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("idd", Id[i]);
                row.put("title", title[i]);
                row.put("isclose", isclose[i]);
                row.put("msgTime", msgTime[i]);
                row.put("message", message[i]);
                row.put("bm", bm[i]);
                row.put("msgType", msgType[i]);
                row.put("ntype", ntype[i]);
                row.put("urll", urll[i]);
                row.put("ismarkk", ismarkk[i]);
                players.add(row);
            }
            // Fresh all-false states, sized to the new list, so every row starts unticked.
            checkBoxState = new boolean[players.size()];
            adapter = new CustomAdapter(NotificationListActivity.this, R.layout.notify_item, players);
            notification_list.setAdapter(adapter);
        }
        cur.close();
    }

    /**
     * Turns a 24-hour "H:mm" time into 12-hour text with a two-digit hour: "13:05" gives "01:05
     * PM", "00:30" gives "12:30 AM", and "12:15" gives "12:15 PM". The minutes are copied
     * unchanged. Text without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric hour
     * throws NumberFormatException.
     */
    public String convert_str(String s) {
        String[] timeList = s.split(":");
        int time = Integer.parseInt(timeList[0]);
        String min = (timeList[1]);
        String timeObj = "";
        if (time >= 12) {
            timeObj = "PM";
            time = time - 12;
        } else {
            timeObj = "AM";
        }

        // An hour of 0 after the shift, which comes from midnight or noon, is shown as 12.
        if (time == 0)
            time = 12;

        String hrs = String.valueOf(time);
        if (hrs.length() == 1) {
            hrs = "0" + hrs;
        }

        return hrs + ":" + min + " " + timeObj;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that the handlers below can look up the four actions and show or hide them
        // later.
        _menu = menu;
        getMenuInflater().inflate(R.menu.notification_list_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Only when the last reload found rows, so that players and the adapter exist.
            if (val == 0) {
                MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                MenuItem action_delete = _menu.findItem(R.id.action_delete);
                MenuItem action_all = _menu.findItem(R.id.action_all);
                MenuItem action_no = _menu.findItem(R.id.action_no);
                action_refresh.setVisible(false);
                action_delete.setVisible(true);
                action_all.setVisible(true);
                action_no.setVisible(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                checkk_val = "";
                chk_val = true;
                long_val = false;
                chkd_val = 0;
                // chk_val was just set and long_val cleared, so the loop gives every box the
                // current chk_all value.
                if (chk_val == true) {
                    checkBoxState = new boolean[players.size()];
                    for (int i = 0; i < players.size(); i++) {
                        if (long_val == true) {
                            if (chkd_val == i) {
                                checkBoxState[i] = true;
                            } else {
                                checkBoxState[i] = false;
                            }
                        } else {
                            checkBoxState[i] = chk_all;
                        }
                    }
                } else {
                    checkBoxState = new boolean[players.size()];
                }
                adapter.notifyDataSetChanged();
            }
            return true;
        } else if (id == R.id.action_delete) {
            // Nothing ticked means no dialog is shown; chk_all, which only select-all sets, picks
            // mode 1 for delet_fun.
            if (!checkk_val.equals("")) {
                if (chk_all) {
                    delet_fun(checkk_val, 1);
                } else {
                    delet_fun(checkk_val, 0);
                }
            }
            return true;
        } else if (id == R.id.action_all) {
            MenuItem action_delete = _menu.findItem(R.id.action_delete);
            MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
            MenuItem action_all = _menu.findItem(R.id.action_all);
            MenuItem action_no = _menu.findItem(R.id.action_no);
            action_delete.setVisible(true);
            action_no.setVisible(true);
            action_all.setVisible(false);
            action_refresh.setVisible(false);
            checkk_val = "";
            // One clause per loaded id, so checkk_val matches the all-ticked boxes; ids 9 and 4
            // give " or id='9' or id='4'".
            for (int i = 0; i < Id.length; i++) {
                checkk_val += " or id='" + Id[i] + "'";
            }
            // Unticking any single box later clears chk_all again, so the delete falls back to
            // mode 0 with the remaining clauses.
            chk_all = true;
            chk_val = true;
            long_val = false;
            checkBoxState = new boolean[players.size()];
            for (int i = 0; i < players.size(); i++) {
                checkBoxState[i] = true;
            }
            adapter.notifyDataSetChanged();
            return true;
        } else if (id == R.id.action_no) {

            MenuItem action_delete = _menu.findItem(R.id.action_delete);
            MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
            MenuItem action_no = _menu.findItem(R.id.action_no);
            MenuItem action_all = _menu.findItem(R.id.action_all);
            action_delete.setVisible(true);
            action_all.setVisible(true);
            action_no.setVisible(false);
            action_refresh.setVisible(false);
            // Clearing checkk_val along with the boxes keeps the delete action a no-op until
            // something is ticked again.
            checkk_val = "";
            chk_all = false;
            chk_val = true;
            long_val = false;
            checkBoxState = new boolean[players.size()];
            for (int i = 0; i < players.size(); i++) {
                checkBoxState[i] = false;
            }
            adapter.notifyDataSetChanged();
            return true;
        } else if (id == android.R.id.home) {
            MenuItem action_delete = _menu.findItem(R.id.action_delete);
            MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
            MenuItem action_all = _menu.findItem(R.id.action_all);
            MenuItem action_no = _menu.findItem(R.id.action_no);
            action_delete.setVisible(false);
            action_all.setVisible(false);
            action_no.setVisible(false);
            action_refresh.setVisible(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            checkk_val = "";
            chk_val = false;
            long_val = false;
            chkd_val = 0;
            chk_all = false;
            // chk_val is false at this point, so only the else branch runs and every box ends
            // unticked.
            if (chk_val == true) {
                checkBoxState = new boolean[players.size()];
                for (int i = 0; i < players.size(); i++) {
                    if (long_val == true) {
                        if (chkd_val == i) {
                            checkBoxState[i] = true;
                        } else {
                            checkBoxState[i] = false;
                        }
                    } else {
                        checkBoxState[i] = chk_all;
                    }
                }
            } else {
                checkBoxState = new boolean[players.size()];
            }
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode, and closes the screen only when no selection is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chk_val) {
                MenuItem action_delete = _menu.findItem(R.id.action_delete);
                MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                MenuItem action_all = _menu.findItem(R.id.action_all);
                MenuItem action_no = _menu.findItem(R.id.action_no);
                action_delete.setVisible(false);
                action_all.setVisible(false);
                action_no.setVisible(false);
                action_refresh.setVisible(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                checkk_val = "";
                chk_val = false;
                long_val = false;
                chkd_val = 0;
                chk_all = false;
                // chk_val was just cleared, so this also ends with every box unticked.
                if (chk_val == true) {
                    checkBoxState = new boolean[players.size()];
                    for (int i = 0; i < players.size(); i++) {
                        if (long_val == true) {
                            if (chkd_val == i) {
                                checkBoxState[i] = true;
                            } else {
                                checkBoxState[i] = false;
                            }
                        } else {
                            checkBoxState[i] = chk_all;
                        }
                    }
                } else {
                    checkBoxState = new boolean[players.size()];
                }
                adapter.notifyDataSetChanged();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the handles opened in onCreate; nothing on this screen may query them after this.
        myDB.close();
        myDB1.close();
        super.onDestroy();
    }

    /**
     * Builds one row per players entry by reading the activity's shared arrays and selection
     * fields by list position. Those must line up with players, and setada keeps them aligned by
     * rebuilding all of them together.
     */
    private class CustomAdapter extends ArrayAdapter<HashMap<String, Object>> {
        /**
         * Holds the holder of the row bound most recently; each getView call overwrites it.
         */
        ViewHolder viewHolder;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> playergrplist) {
            super(context, textViewResourceId, playergrplist);
        }

        private class ViewHolder {
            TextView textView1, time_txt;
            ImageView cunt;
            AppCompatCheckBox chbk;
            LinearLayout list_lay;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row view is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView1 = convertView.findViewById(R.id.textView1);
                viewHolder.time_txt = convertView.findViewById(R.id.time_txt);
                viewHolder.cunt = convertView.findViewById(R.id.image_view);
                viewHolder.chbk = convertView.findViewById(R.id.checkk);
                viewHolder.list_lay = convertView.findViewById(R.id.list_lay);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (ismarkk[position] == 0) {
                if (chk_val == false) {
                    viewHolder.chbk.setVisibility(View.GONE);
                } else {
                    viewHolder.chbk.setVisibility(View.VISIBLE);
                }
            }
            // A new random colour is chosen on each bind, so a badge's colour can change while the
            // list scrolls. The badge number is the 1-based position, so position 0 shows "1".
            int color1 = mColorGenerator.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().buildRoundRect((position + 1) + "", color1, 15);
            viewHolder.cunt.setImageDrawable(drawable);

            // Set from checkBoxState on every bind, since a recycled view would otherwise keep
            // another row's tick.
            viewHolder.chbk.setChecked(checkBoxState[position]);

            viewHolder.textView1.setText("" + players.get(position).get("bm"));
            // msgTime is "date,time" as built by setada. The time half goes through convert_str,
            // so "13:05" shows as "01:05 PM" after the date.
            String[] dateTime = players.get(position).get("msgTime").toString().split(",");
            String timeText = String.valueOf(convert_str(dateTime[1]));
            Log.e("timeeee", dateTime[1] + "hai" + timeText);
            viewHolder.time_txt.setText(dateTime[0] + "     " + timeText);
            // Checkboxes appear only while selection mode is on.
            if (chk_val == false) {
                viewHolder.chbk.setVisibility(View.GONE);
            } else {
                viewHolder.chbk.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind so that it captures this row's position.
            viewHolder.chbk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any single toggle clears chk_all, so the next delete removes only the ticked
                    // ids rather than the whole table.
                    chk_all = false;
                    MenuItem action_delete = _menu.findItem(R.id.action_delete);
                    MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                    MenuItem action_all = _menu.findItem(R.id.action_all);
                    MenuItem action_no = _menu.findItem(R.id.action_no);
                    action_delete.setVisible(true);
                    action_no.setVisible(false);
                    action_all.setVisible(true);
                    action_refresh.setVisible(false);
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        checkBoxState[position] = true;
                        checkk_val += " or id='" + players.get(position).get("idd") + "'";
                    } else {
                        checkBoxState[position] = false;
                        // String.replace drops every copy of this row's clause, so an id appended
                        // twice is fully removed.
                        checkk_val = checkk_val.replace(" or id='" + players.get(position).get("idd") + "'", "");
                    }

                }
            });
            // An isclose of 1 means the row was opened; the row click sets it, so the read colour
            // appears once a row is opened.
            if (isclose[position] == 1) {
                viewHolder.list_lay.setBackgroundColor(getResources().getColor(R.color.nithra_book_store_notification_list_item_read_color));
            } else {
                viewHolder.list_lay.setBackgroundColor(getResources().getColor(R.color.nithra_book_store_notification_list_item_unread_color));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chk_all = false;
                    // While the checkboxes show, tapping a row toggles its tick the same way the
                    // checkbox does; otherwise the tap opens the notification.
                    if (viewHolder.chbk.getVisibility() == View.VISIBLE) {
                        MenuItem action_delete = _menu.findItem(R.id.action_delete);
                        MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                        MenuItem action_all = _menu.findItem(R.id.action_all);
                        MenuItem action_no = _menu.findItem(R.id.action_no);
                        action_delete.setVisible(true);
                        action_no.setVisible(false);
                        action_all.setVisible(true);
                        action_refresh.setVisible(false);
                        AppCompatCheckBox checkbox = v.findViewById(R.id.checkk);

                        if (!checkbox.isChecked()) {
                            checkbox.setChecked(true);
                            checkBoxState[position] = true;
                            checkk_val += " or id='" + players.get(position).get("idd") + "'";
                        } else {
                            checkbox.setChecked(false);
                            checkBoxState[position] = false;
                            checkk_val = checkk_val.replace(" or id='" + players.get(position).get("idd") + "'", "");
                        }
                    } else {
                        // Both the in-memory array and the table are updated, so the read colour
                        // shows now and survives the next reload.
                        isclose[position] = 1;
                        myDB.execSQL("update " + tablenew + " set isclose='1' where id='" + players.get(position).get("idd") + "'");
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(NotificationListActivity.this, NotificationViewActivity.class);
                        intent.putExtra("message", (String) players.get(position).get("message"));
                        intent.putExtra("title", (String) players.get(position).get("bm"));
                        // The cast relies on setada storing idd as an Integer.
                        intent.putExtra("idd", (int) players.get(position).get("idd"));
                        intent.putExtra("Noti_add", 0);
                        startActivity(intent);
                    }
                }
            });
            // A long press enters selection mode with only this row ticked, whatever the state was
            // before.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MenuItem action_delete = _menu.findItem(R.id.action_delete);
                    MenuItem action_refresh = _menu.findItem(R.id.action_refresh);
                    MenuItem action_all = _menu.findItem(R.id.action_all);
                    MenuItem action_no = _menu.findItem(R.id.action_no);
                    action_delete.setVisible(true);
                    action_all.setVisible(true);
                    action_refresh.setVisible(false);
                    action_no.setVisible(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    // Starts the selection afresh, as the loop below leaves only this row's box
                    // shown as checked.
                    checkk_val = " or id='" + players.get(position).get("idd") + "'";
                    chk_val = true;
                    long_val = true;
                    chk_all = false;
                    chkd_val = position;
                    checkBoxState[position] = true;
                    if (chk_val == true) {
                        checkBoxState = new boolean[players.size()];
                        for (int i = 0; i < players.size(); i++) {
                            if (long_val == true) {
                                if (chkd_val == i) {
                                    checkBoxState[i] = true;
                                } else {
                                    checkBoxState[i] = false;
                                }
                            } else {
                                checkBoxState[i] = chk_all;
                            }
                        }
                    } else {
                        checkBoxState = new boolean[players.size()];
                    }
                    adapter.notifyDataSetChanged();
                    // Returning true consumes the long press, so the platform does not also run
                    // this view's click listener when the press ends.
                    return true;
                }
            });
            return convertView;
        }
    }
}
