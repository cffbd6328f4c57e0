package com.lorvavia.notification;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvavia.activity.NotificationViewActivity;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Receives the pushes: keeps the token for registration (a changed one is sent again), stores
 * each message in noti_cal for the inbox and shows it.
 */
public class NithraBookStore_MessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        new NithraBookStore_PrefValue().putString(this, "token", token);
        // the main screen sends a token whose fcm_update is stale to the push server on its next start
        new NithraBookStore_PrefValue().putInt(this, "fcm_update", 0);
    }

    /**
     * Data keys are the noti_cal columns: bm is the headline, message the HTML (or https page)
     * shown in full, type "bt" for a text notification (else the picture at url).
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Date now = new Date();
        ContentValues row = new ContentValues();
        for (String key : new String[]{"title", "message", "type", "bm", "ntype", "url"}) {
            row.put(key, data.get(key));
        }
        row.put("date", new SimpleDateFormat("dd/MM/yyyy").format(now));
        row.put("time", new SimpleDateFormat("HH:mm").format(now));
        row.put("isclose", 0);
        SQLiteDatabase myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        myDB.execSQL("CREATE TABLE IF NOT EXISTS noti_cal (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);");
        int id = (int) myDB.insert("noti_cal", null, row);
        myDB.close();
        new NotificationHelper(this).Notification_bm(id, data.get("title"), data.get("message"), data.get("url") == null ? "" : data.get("url"), data.get("type"), data.get("bm"), NotificationViewActivity.class);
    }
}
