// Stand-in for the Timeline-View library's TimelineView (not served): a vertical line through a
// marker, with the line above and below shown or hidden by the row's place in the list.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** View types: a middle row, the first, the last, and the only row. */
    private static final int NORMAL = 0, START = 1, END = 2, ONLYONE = 3;
    private static final int DASHED = 1;

    private final float density = getResources().getDisplayMetrics().density;
    private final int markerSize = (int) (20 * density);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker = new ShapeDrawable(new OvalShape());
    private int startLineColor = Color.GRAY, endLineColor = Color.GRAY;
    private boolean startLine = true, endLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * density);
        marker.setTint(Color.GRAY);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    /** Hides the line above the first row's marker and the line below the last row's. */
    public void initLine(int viewType) {
        startLine = viewType == NORMAL || viewType == END;
        endLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setStartLineColor(int color, int viewType) {
        startLineColor = color;
        initLine(viewType);
    }

    public void setEndLineColor(int color, int viewType) {
        endLineColor = color;
        initLine(viewType);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarkerColor(int color) {
        marker = marker.mutate();
        marker.setTint(color);
        invalidate();
    }

    /** 1 draws dashed lines, any other style solid ones. */
    public void setLineStyle(int lineStyle) {
        paint.setPathEffect(lineStyle == DASHED ? new DashPathEffect(new float[]{8 * density, 4 * density}, 0) : null);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(markerSize, widthMeasureSpec), resolveSize(markerSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2, y = getHeight() / 2, r = markerSize / 2;
        if (startLine) {
            paint.setColor(startLineColor);
            canvas.drawLine(x, 0, x, y - r, paint);
        }
        if (endLine) {
            paint.setColor(endLineColor);
            canvas.drawLine(x, y + r, x, getHeight(), paint);
        }
        marker.setBounds(x - r, y - r, x + r, y + r);
        marker.draw(canvas);
    }
}
