/*
 * Builds its own ViewPager and dot row in code and keeps them in step: setSliderAdapter hands the
 * adapter to the pager and watches it, and both page selection and data changes rebuild the dots.
 * Automatic paging is a Runnable on a main-looper Handler that moves one page and reposts itself
 * while autoCycle is set; attaching to a window restarts it and detaching cancels it. The setters
 * only store values that the next step reads.
 */
package com.lorvavia.custom_views.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lorvavia.custom_views.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * A page slider with a row of dots that can move to the next page on a timer. It copes with an
 * empty adapter and redraws the dots when the adapter's data changes.
 */
public class SliderView extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Main looper, so each step runs on the UI thread, where the pager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    /**
     * Read at each repost, so a change applies from the next step on.
     */
    private int scrollTimeInSec = 2;
    /** 1 steps backwards; anything else forwards. */
    private int autoCycleDirection;
    private boolean autoCycle;
    private boolean infinite = true;

    /**
     * Registered only on the current adapter; setSliderAdapter unregisters it from the previous
     * one, so an old adapter no longer redraws these dots.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            drawDots();
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            // With 0 or 1 pages nothing moves, but the cycle still reposts below.
            if (count > 1) {
                int next = pager.getCurrentItem() + (autoCycleDirection == 1 ? -1 : 1);
                if (infinite || (next >= 0 && next < count)) {
                    // For 4 pages at page 3 going forward, next is 4: when infinite, (4 + 4) % 4 =
                    // 0 wraps to the first; otherwise 4 is out of range and the page stays.
                    // Backward from 0 gives -1, which wraps to (-1 + 4) % 4 = 3.
                    pager.setCurrentItem((next + count) % count, true);
                }
            }
            if (autoCycle) {
                handler.postDelayed(this, scrollTimeInSec * 1000L);
            }
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        // The pager is added first so the dots, added next, draw on top of it.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dots, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                drawDots();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = sliderAdapter;
        // sliderAdapter must not be null.
        adapter.registerDataSetObserver(dataObserver);
        pager.setAdapter(adapter);
        // The observer fires only on later data changes, so the first dots are drawn here.
        drawDots();
    }

    /**
     * Plain dots are drawn whatever the type.
     */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    /**
     * Pages always slide in the ViewPager's own way.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /**
     * 0 cycles forwards, 1 backwards.
     */
    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    /**
     * false also stops a running cycle.
     */
    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) {
            handler.removeCallbacks(cycle);
        }
    }

    public void startAutoCycle() {
        autoCycle = true;
        // Removing first keeps repeated calls from stacking two cycles that would step twice per
        // period.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    /**
     * When false, the cycle stops at the last page instead of wrapping to the first.
     */
    public void setInfiniteAdapterEnabled(boolean infinite) {
        this.infinite = infinite;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            // Restarts the cycle that detaching removed.
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so none runs while the view is off the window.
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    /**
     * One dot per page, the current one opaque; none for a single page.
     */
    private void drawDots() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Cleared first so each redraw replaces the dots rather than adding to them.
        dots.removeAllViews();
        for (int i = 0; count > 1 && i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 0x80FFFFFF is white at half alpha for the pages that are not current.
            dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.setMargins(dp(3), 0, dp(3), 0);
            dots.addView(view, params);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels: at density 2.0, dp(7) is 14 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
