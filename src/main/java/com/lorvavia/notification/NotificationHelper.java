/*
 * Builds and posts the app's book notifications from a title, an image address, a type flag and a
 * target activity class. Each public Notification_* method branches on the platform version:
 * Android O and later use the framework Notification.Builder on the "default" channel, and older
 * releases use NotificationCompat.Builder with its own sound and priority. The "bt" book type
 * picks a big-text layout; any other value picks a big-picture or image layout fed by LargeIcon,
 * which downloads the image synchronously. Tap targets come from the resultPendingIntent helpers,
 * which wrap set_intent or set_intent1 in a TaskStackBuilder. All posting goes through the lazily
 * cached NotificationManager.
 */
package com.lorvavia.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lorvavia.R;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A ContextWrapper, so resources, package name and system services resolve through the Context
 * passed to the constructor.
 */
class NotificationHelper extends ContextWrapper {

    /**
     * Cached by getManager(); read it only through that method, because it stays null until the
     * first call.
     */
    private NotificationManager manager;
    /**
     * Channel id shared by every builder here; on O and later a notification posted to an id with
     * no registered channel is not shown, so the constructor must run first.
     */
    public static final String PRIMARY_CHANNEL = "default";
    /**
     * Stays null below Android O because the constructor builds a channel only on O and later.
     */
    NotificationChannel chan1 = null;
    /**
     * Same Context passed to super, kept so the builders and Intents can reference it directly.
     */
    Context context;

    /**
     * Registers the primary channel on Android O and later, so posting works as soon as the helper
     * is built.
     */
    public NotificationHelper(Context context) {

        super(context);
        this.context = context;

        // NotificationChannel exists only from API 26, so the type is touched only inside this
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            chan1 = new NotificationChannel(PRIMARY_CHANNEL,
                    "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);
            chan1.setLightColor(Color.GREEN);
            chan1.setShowBadge(true);
            chan1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Re-creating a channel that already exists with this id updates only some of its
            // settings, so each new helper can safely make this call again.
            getManager().createNotificationChannel(chan1);
        }

    }

    /**
     * Posts one notification under id, grouped by bmno. A "bt" book_type shows the fixed store
     * title with bname as expandable text; any other type uses bname as the title with the image
     * at img_url. A tap opens cls with bname as "title" and message as "message". A null book_type
     * or img_url throws inside the try and is only printed, so nothing is posted.
     */
    public void Notification_bm(int id, String bmno, String message, String img_url, String book_type, String bname, Class<?> cls) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL,
                        "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);

                channel.setLightColor(Color.GREEN);
                channel.setShowBadge(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());

                // Comparing as book_type.equals("bt") means a null book_type raises
                // NullPointerException here, which the outer catch swallows.
                if (book_type.equals("bt")) {
                    Notification.Builder builder = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setContentTitle("Nithra Book Store")
                            .setContentText("")
                            .setContentIntent(resultPendingIntent(bname, message, id, cls))
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(LargeIcon(img_url))
                            .setGroup("" + bmno)
                            .setStyle(bigtext1("Nithra Book Store", "Nithra Book Store", bname))
                            .setAutoCancel(true);
                    // The notify overload that takes a builder calls build() itself.
                    notify(id, builder);
                } else {
                    Notification.Builder builder1 = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setContentTitle(bname)
                            .setContentText("")
                            .setContentIntent(resultPendingIntent(bname, message, id, cls))
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(LargeIcon(img_url))
                            .setGroup("" + bmno)
                            .setStyle(bigimg1("Nithra Book Store", bname, img_url))
                            .setAutoCancel(true);
                    notify(id, builder1);
                }
            } else {
                // Below O there is no channel, so the sound and PRIORITY_MAX set on the compat
                // builder decide how the alert behaves.
                if (book_type.equals("bt")) {
                    NotificationCompat.Builder nb = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSound(defaultSoundUri)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(getlogo1())
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(bname, message, id, cls))
                            .setContentTitle("Nithra Book Store")
                            .setContentText("")
                            .setGroup("" + bmno)
                            .setStyle(bigtext("Nithra Book Store", "Nithra Book Store", bname));

                    notify(id, nb.build());
                } else {
                    NotificationCompat.Builder nb1 = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSound(defaultSoundUri)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(getlogo1())
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(bname, message, id, cls))
                            .setContentTitle(bname)
                            .setContentText("")
                            .setGroup("" + bmno)
                            .setStyle(bigimg("Nithra Book Store", bname, img_url));

                    notify(id, nb1.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant keyed on a book name, grouped under that name rather than a number. For "bt" a tap
     * opens cls with def_id as "title" and bookstore_bid as "message"; for other types a tap opens
     * def_id as a URI in whatever app handles ACTION_VIEW. The big-text body is empty, so the
     * expanded view shows only the titles.
     */
    public void Notification1(int id, String dn_notify_bookname, String bookstore_bid, String img_url, String book_type, String def_id, Class<?> cls) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL,
                        "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);

                channel.setLightColor(Color.GREEN);
                channel.setShowBadge(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());

                if (book_type.equals("bt")) {
                    Notification.Builder builder = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setContentTitle(dn_notify_bookname)
                            .setContentText("")
                            .setContentIntent(resultPendingIntent(def_id, bookstore_bid, id, cls))
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(LargeIcon(img_url))
                            .setGroup("" + dn_notify_bookname)
                            .setStyle(bigtext1(dn_notify_bookname, "Nithra Book Store", ""))
                            .setAutoCancel(true);
                    notify(id, builder);
                } else {
                    // Unlike the "bt" path, this tap target does not use cls:
                    // resultPendingIntent1(def_id) parses def_id as a URI, so it should hold an
                    // address a viewer app can handle.
                    Notification.Builder builder1 = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setContentTitle(dn_notify_bookname)
                            .setContentText("")
                            .setContentIntent(resultPendingIntent1(def_id))
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(LargeIcon(img_url))
                            .setGroup("" + dn_notify_bookname)
                            .setStyle(bigimg1(dn_notify_bookname, "Nithra Book Store", img_url))
                            .setAutoCancel(true);
                    notify(id, builder1);
                }
            } else {

                // Matches the O+ branch: "bt" routes the tap to cls, and any other type opens
                // def_id as a URI.
                if (book_type.equals("bt")) {
                    NotificationCompat.Builder nb = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSound(defaultSoundUri)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(getlogo1())
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(def_id, bookstore_bid, id, cls))
                            .setContentTitle(dn_notify_bookname)
                            .setContentText("")
                            .setGroup("" + dn_notify_bookname)
                            .setStyle(bigtext(dn_notify_bookname, "Nithra Book Store", ""));

                    notify(id, nb.build());
                } else {

                    // Group key and tap target match the O+ branch, but the large icon is the
                    // bundled logo instead of the fetched image.
                    NotificationCompat.Builder nb1 = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSound(defaultSoundUri)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(getlogo1())
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent1(def_id))
                            .setContentTitle(dn_notify_bookname)
                            .setGroup("" + dn_notify_bookname)
                            .setContentText("")
                            .setStyle(bigimg(dn_notify_bookname, "Nithra Book Store", img_url));

                    notify(id, nb1.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification with custom RemoteViews layouts instead of a standard style. The
     * collapsed view always shows the logo and bookname; non-"bt" types add an expanded layout
     * with the downloaded image in R.id.imgg. Flags, priority and the tap intent are written onto
     * the built Notification object rather than set through the builder.
     */
    public void Notification_custom(int id, String bmno, String message, String img_url, String book_type, String bookname, Class<?> cls) {
        try {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder builder;
                Notification notice;
                // RemoteViews is inflated in the notification shade's process, so only ids from
                // this app's package and parcelable values such as resource ids, text and bitmaps
                // can be passed.
                RemoteViews remoteView = new RemoteViews(getPackageName(),
                        R.layout.notification_shown_st);
                remoteView.setImageViewResource(R.id.image, getlogo());
                remoteView.setTextViewText(R.id.title, bookname);

                // A "bt" notification gets only the collapsed view, so it cannot be expanded.
                if (book_type.equals("bt")) {
                    builder = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + bmno).setCustomContentView(remoteView);
                } else {
                    // The expanded layout repeats the logo and title so it reads on its own when
                    // the collapsed view is hidden.
                    RemoteViews remoteView1 = new RemoteViews(getPackageName(),
                            R.layout.notification_shown_bi);
                    remoteView1.setImageViewResource(R.id.image, getlogo());
                    remoteView1.setTextViewText(R.id.title, bookname);
                    // LargeIcon blocks on the network until the image is fetched, or falls back to
                    // the bundled logo.
                    remoteView1.setImageViewBitmap(R.id.imgg, LargeIcon(img_url));
                    builder = new Notification.Builder(context, PRIMARY_CHANNEL)
                            .setSmallIcon(getSmallIcon())
                            .setGroup("" + bmno)
                            .setColor(Color.parseColor("#6460AA"))
                            .setCustomContentView(remoteView).setCustomBigContentView(remoteView1);
                }

                // From Android 12 the system draws custom content inside its own decorated
                // template, so this style is set there to keep the standard header and actions
                // around the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setStyle(new Notification.DecoratedCustomViewStyle());
                }

                // Fields such as flags and contentIntent are changed on the built object, so every
                // change below has to come after build().
                notice = builder.build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // priority is an int field, so OR-ing works like assignment when it starts at
                    // 0, the default: 0 | PRIORITY_MAX (2) gives 2. On O and later the channel
                    // importance governs display, not this field.
                    notice.priority |= Notification.PRIORITY_MAX;
                }

                // Both flags are OR-ed so bits already set by the builder are kept; auto-cancel
                // removes the notification once it is tapped.
                notice.flags |= Notification.FLAG_AUTO_CANCEL;
                notice.flags |= Notification.FLAG_SHOW_LIGHTS;
                // Assigned directly because the builders above never set a content intent, so
                // without this line a tap would do nothing.
                notice.contentIntent = resultPendingIntent(bookname, message, id, cls);
                getManager().notify(id, notice);

            } else {
                // Pre-O path: same layout choice, but built with NotificationCompat and setContent
                // for the collapsed view.
                NotificationCompat.Builder nb;
                Notification notice;

                RemoteViews remoteView = new RemoteViews(getPackageName(),
                        R.layout.notification_shown_st);
                remoteView.setImageViewResource(R.id.image, getlogo());
                remoteView.setTextViewText(R.id.title, bookname);

                if (book_type.equals("bt")) {
                    nb = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + bmno).setContent(remoteView);
                } else {
                    RemoteViews remoteView1 = new RemoteViews(getPackageName(),
                            R.layout.notification_shown_bi);
                    remoteView1.setImageViewResource(R.id.image, getlogo());
                    remoteView1.setTextViewText(R.id.title, bookname);
                    remoteView1.setImageViewBitmap(R.id.imgg, LargeIcon(img_url));
                    nb = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + bmno)
                            .setContent(remoteView)
                            .setCustomBigContentView(remoteView1);
                }

                notice = nb.build();

                // With no channel below O, the sound must be requested on the notification itself
                // via the defaults bit.
                notice.defaults |= Notification.DEFAULT_SOUND;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    notice.priority |= Notification.PRIORITY_MAX;
                }

                notice.flags |= Notification.FLAG_AUTO_CANCEL;
                notice.flags |= Notification.FLAG_SHOW_LIGHTS;
                notice.contentIntent = resultPendingIntent(bookname, message, id, cls);
                getManager().notify(id, notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload that builds the framework builder before posting; posting again with
     * the same id replaces the earlier notification.
     */
    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Posts a prebuilt notification; the id lets a later call with the same id update or replace
     * it.
     */
    public void notify(int id, Notification notification) {

        getManager().notify(id, notification);

    }

    /**
     * Decodes the bundled app logo into a Bitmap for builders that need a bitmap rather than a
     * resource id.
     */
    private Bitmap getlogo1() {

        return BitmapFactory.decodeResource(getResources(),
                getlogo());

    }

    /**
     * Returns the image at img as a Bitmap, downloaded on the calling thread, or the bundled logo
     * when img has five characters or fewer or the read fails. A null img throws
     * NullPointerException to the caller. If the stream is readable but not an image, decodeStream
     * returns null, and that null is returned.
     */
    private Bitmap LargeIcon(String img) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                getlogo());
        // Strings of length 5 or less are treated as no image, so "" or "null" skip the network;
        // for example "http:" has 5 characters and falls to the logo.
        if (img.length() > 5) {
            try {
                URL url = new URL(img);
                // getContent() on an http or https URL opens the connection and returns its input
                // stream, hence the cast.
                InputStream in = (InputStream) url.getContent();
                // This replaces the logo decoded above; the earlier bitmap is only a default for
                // the paths that do not download.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        getlogo());
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    getlogo());
        }

        return bitmap;
    }

    /**
     * Lazily fetches and caches the system NotificationManager so every notify call shares one
     * instance.
     */
    private NotificationManager getManager() {

        // The first call comes from the constructor on O and later, or from the first notify
        // elsewhere.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

    /**
     * Compat big-text style: title heads the expanded view, big_title is the summary line beneath
     * it, and msg is the long body.
     */
    public NotificationCompat.BigTextStyle bigtext(String title, String big_title, String msg) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(big_title);
        bigTextStyle.bigText(msg);

        return bigTextStyle;
    }

    /**
     * Framework counterpart of bigtext for the O+ builders, with the same mapping of arguments.
     */
    public Notification.BigTextStyle bigtext1(String title, String big_title, String msg) {

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(big_title);
        bigTextStyle.bigText(msg);

        return bigTextStyle;
    }

    /**
     * Compat big-picture style; the picture is fetched through LargeIcon, so this call blocks for
     * the download. Only title is applied, not big_title.
     */
    public NotificationCompat.BigPictureStyle bigimg(String title, String big_title, String Image_Url) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.bigPicture(LargeIcon(Image_Url));

        return bigPictureStyle;
    }

    /**
     * Framework big-picture style for O+; unlike bigimg it also sets big_title as the summary line
     * under the image.
     */
    public Notification.BigPictureStyle bigimg1(String title, String big_title, String Image_Url) {

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(big_title);
        bigPictureStyle.bigPicture(LargeIcon(Image_Url));

        return bigPictureStyle;
    }

    /**
     * Builds the tap target that opens cls with the extras from set_intent, on top of cls's parent
     * activities, so Back returns through the app instead of leaving it.
     */
    public PendingIntent resultPendingIntent(String title, String book_url, int id, Class<?> cls) {

        Intent resultIntent = set_intent(context, id,
                title, book_url, cls);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activities named as parents of cls in the manifest, in order, before the target
        // itself.
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(resultIntent);

        // Each PendingIntent gets a fresh request code from the clock, cast to int by keeping the
        // low 32 bits (it may be negative). Two PendingIntents with equal intents and request code
        // would be treated as one and share extras, so distinct codes keep each notification's
        // data apart. The flag set comes from the shared utility.
        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(),
                NithraBookStore_Utils.getPendingIntent());
    }

    /**
     * Tap target that opens book_url in whatever app handles ACTION_VIEW for that URI, without a
     * parent stack.
     */
    public PendingIntent resultPendingIntent1(String book_url) {

        // Uri.parse does not validate, so a malformed string only fails when the system tries to
        // resolve the intent after the tap.
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(book_url));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addNextIntent(resultIntent);

        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(),
                NithraBookStore_Utils.getPendingIntent());
    }

    /**
     * Creates the explicit Intent for cls carrying the notification's data as extras; receivers
     * read "message", "title", "idd" and the marker "Noti_add" set to 1.
     */
    public Intent set_intent(Context context, int id,
                             String title, String book_url, Class<?> cls) {

        Intent intent = new Intent(context, cls);

        // CLEAR_TOP makes an existing cls instance near the top of the task come forward, with the
        // activities above it closed, instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // book_url is carried under the "message" key; callers pass a message or an id string
        // here, so the key name does not describe the value.
        intent.putExtra("message", book_url);
        intent.putExtra("title", title);
        intent.putExtra("idd", id);
        intent.putExtra("Noti_add", 1);

        return intent;
    }

    /**
     * Like resultPendingIntent, but the target intent comes from set_intent1, so cls receives the
     * "dn" type marker and book_url as "title".
     */
    public PendingIntent resultPendingIntent1(String book_url, Class<?> cls) {

        Intent resultIntent = set_intent1(context, 0,
                book_url, cls);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(resultIntent);

        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(),
                NithraBookStore_Utils.getPendingIntent());
    }

    /**
     * Builds an intent for cls tagged with type "dn"; the id argument is accepted but not put into
     * any extra.
     */
    public Intent set_intent1(Context context, int id,
                              String book_url, Class<?> cls) {

        Intent intent = new Intent(context, cls);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The receiving activity can check "type" to tell this path apart from set_intent, which
        // sets "Noti_add" instead.
        intent.putExtra("type", "dn");
        intent.putExtra("title", book_url);

        return intent;

    }

    /**
     * Drawable for the status-bar icon; Android draws only its alpha channel there, so it is kept
     * separate from the full-color logo.
     */
    private int getSmallIcon() {
        return R.drawable.nithra_books_notification_logo;
    }

    /**
     * Full-color logo resource id used for large icons, the custom layouts and any failed
     * download.
     */
    private int getlogo() {
        return R.drawable.nithra_books_logo;
    }
}
