/*
 * Builds a ShapeDrawable that fills a rounded rectangle with one colour and draws a white, centred
 * string over it. The builder gives all corners the same pixel radius, and draw sizes the text
 * from the current bounds on each call, so the text follows whatever size the drawable is given.
 */
package com.lorvavia.supports;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A filled rounded rectangle with white text centred on it, sized to half the shorter side.
 */
public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, float[] radii) {
        super(new RoundRectShape(radii, null, null));
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * radius is in pixels.
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // equal values.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            return new TextDrawable(text, color, radii);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down until the glyphs' middle sits on the centre; with ascent -40 and descent 10 the
        // baseline is centre + 15.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
