// Stand-in for Play Core's OnCompleteListener (the old play-core artifact is not served).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
