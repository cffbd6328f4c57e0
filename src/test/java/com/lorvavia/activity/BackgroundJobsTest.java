/*
 * Checks the two jobs the main screen runs on opening. For the install referrer, the test installs
 * a store package and a binder that answers the referrer library's call with a fixed utm string,
 * then checks its fields reach the server once, the service is unbound and a second open binds
 * nothing. For the review prompt, the stored review_time is set a number of days back and the
 * review_complete pref shows whether the prompt was asked.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.lorvavia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * The main screen's background jobs: the install referrer and the review prompt.
 */
public class BackgroundJobsTest extends AppTest {
    /**
     * Intent action the referrer library binds to; the test registers a service for it.
     */
    private static final String BIND = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    /** The Play Store's referrer service, answering as the referrer library calls it. */
    private static class ReferrerService extends Binder {
        /**
         * Accepts only transaction code 1 and writes the reply as the library reads it: no
         * exception, a marker of 1 for a present result, then the bundle with the referrer string.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            assertEquals(1, code);
            Bundle details = new Bundle();
            details.putString("install_referrer", "utm_source=news&utm_medium=email&utm_campaign=diwali");
            reply.writeNoException();
            reply.writeInt(1);
            details.writeToParcel(reply, 0);
            return true;
        }
    }

    @Test
    public void theInstallReferrerIsSentOnce() {
        // Installs the store package and its referrer service, and routes a bind for BIND to
        // ReferrerService.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
        // As on Android, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(service), service, new ReferrerService());

        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        // The utm source, medium and campaign are sent under the keys ref, mm and cn;
        // referrerCheck set to 1 and one unbound connection show the job finished.
        waitFor(() -> server.received("referrer").size() == 1);
        Map<String, String> sent = server.received("referrer").get(0);
        assertEquals("leafreader", sent.get("app"));
        assertEquals("news", sent.get("ref"));
        assertEquals("email", sent.get("mm"));
        assertEquals("diwali", sent.get("cn"));
        assertEquals(1, prefs.getInt(app, "referrerCheck"));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // A second open must not bind again: the unbound count stays at one.
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        pass(100);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void theReviewIsAskedOnASecondOpenOfADayTenDaysOn() {
        long day = 24 * 60 * 60 * 1000L;
        // Nine days since review_time is too soon: two opens leave review_complete empty.
        prefs.putString(app, "review_time", "" + (System.currentTimeMillis() - 9 * day));
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        pass(100);
        assertEquals("", prefs.getString(app, "review_complete"));

        // With review_time ten days back the next open asks for the review and stores
        // review_completed.
        prefs.putString(app, "review_time", "" + (System.currentTimeMillis() - 10 * day));
        Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup();
        pass(100);
        assertEquals("review_completed", prefs.getString(app, "review_complete"));
    }
}
