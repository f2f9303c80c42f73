package com.cyleto.mobile.weather.radar.widget.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a track with a round thumb that follows the finger. Letting go near the end
 * of the track calls the unlock listener; letting go anywhere else sends the thumb back.
 */
public class UnlockBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbOffset;
    private OnUnlockListener onUnlockListener;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /**
     * Puts the thumb back at the start of the track.
     */
    public void reset() {
        thumbOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb is a circle as tall as the bar. Its left edge runs from 0 to trackEnd, so it
        // stays inside. A 300 by 60 px bar gives radius 30 and trackEnd 240.
        float radius = getHeight() / 2f;
        float trackEnd = getWidth() - 2 * radius;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag belongs to the bar, not to a pager or swipe layout around it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Falls through: the thumb moves under the finger at once.
            case MotionEvent.ACTION_MOVE:
                // The finger sits at the thumb's centre, and the offset is clamped to the track.
                thumbOffset = Math.max(0, Math.min(trackEnd, event.getX() - radius));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The last tenth of the track counts as the end.
                if (thumbOffset >= trackEnd * 0.9f && onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
                // Runs after an unlock too, so the thumb is back at the start if the bar is shown
                // again.
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never unlocks.
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(0x40FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The circle's centre is radius px right of its left edge, and vertically centred.
        canvas.drawCircle(thumbOffset + radius, radius, radius, paint);
    }
}
