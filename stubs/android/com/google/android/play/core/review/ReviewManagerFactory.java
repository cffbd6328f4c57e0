// Stand-in for Play Core's ReviewManagerFactory (the old play-core artifact is not served).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
