package com.cyleto.mobile.weather.radar.widget.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.mobile.weather.radar.widget.adapters.ForecastPagerAdapter;

/**
 * A row of dots, one per page of the pager it follows: the current page's dot is filled, the
 * others are outlined. It listens to the pager itself and passes every page event on to the
 * listener given in setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels: at density 2 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // The same pager may be set again after each data load; it is listened to once.
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(this);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius sets the measured height, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The diameter plus 2 px, rounded up, plus padding. A 6 px radius gives 14 px before
        // padding.
        int height = (int) Math.ceil(2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        // The width is whatever the parent offers; only the height depends on the dots.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter has been set.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        // The home pager adds a copy page at each end for looping; its dots stand for the
        // addresses only.
        if (viewPager.getAdapter() instanceof ForecastPagerAdapter) {
            ForecastPagerAdapter adapter = (ForecastPagerAdapter) viewPager.getAdapter();
            count = adapter.getAddressCount();
            current = adapter.getRealPosition(current);
        }
        // Centres sit 3 radii apart, leaving a gap of one radius. The row is centred: width 100, 3
        // dots and radius 6 give centres at 32, 50 and 68. With a count of 0 nothing is drawn.
        float spacing = 3 * radius;
        float x = (getWidth() - (count - 1) * spacing) / 2f;
        // Centred vertically between the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i == current ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection redraws. Scrolling does not, so the filled dot jumps when the page is
        // selected.
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
