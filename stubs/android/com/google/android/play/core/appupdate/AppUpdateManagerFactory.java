// Stand-in for Play Core's AppUpdateManagerFactory (the old play-core artifact is not served).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
