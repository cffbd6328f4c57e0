// Stand-in for Play Core's ReviewInfo (the old play-core artifact is not served).
package com.google.android.play.core.review;

public class ReviewInfo {
}
