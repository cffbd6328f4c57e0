package com.lorvavia.supports;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a (vector) drawable as its own copy, tinted with a colour.
 */
public final class NithraBookStore_VectorDrawableUtils {
    private NithraBookStore_VectorDrawableUtils() {
    }

    public static Drawable getDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableResId).mutate();
        drawable.setTint(color);
        return drawable;
    }
}
