// Stand-in for daimajia AndroidSwipeLayout 1.2 (com.daimajia.swipe.SwipeLayout): a FrameLayout whose
// last child is the surface view and whose other children are the bottom views given to addDrag.
// The surface follows a horizontal drag towards an enabled edge, opens when let go past half of its
// bottom view's width and closes otherwise, telling the SwipeListeners as it moves.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {Left, Right, Top, Bottom}

    /** LayDown: the bottom view stays under the surface; PullOut: it is pulled in beside it. */
    public enum ShowMode {LayDown, PullOut}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final EnumSet<DragEdge> enabledEdges = EnumSet.allOf(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int downOffset, offset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void addDrag(DragEdge dragEdge, View child) {
        bottomViews.put(dragEdge, child);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Bottom, enabled);
    }

    private void setEdgeEnabled(DragEdge edge, boolean enabled) {
        if (enabled) enabledEdges.add(edge);
        else enabledEdges.remove(edge);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** Follows one gesture; true while it is a drag of the surface. */
    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                if (velocityTracker != null) velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                float dx = event.getX() - downX;
                int target = downOffset + (int) dx;
                // Only horizontal drags are started here, so Top and Bottom edges never open in
                // this stub, though they can be enabled; the library drags towards all four edges.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && edgeFor(target) != null) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) moveSurfaceTo(clamp(target));
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging) release();
                dragging = false;
                return wasDragging;
            default:
                return dragging;
        }
    }

    private void release() {
        velocityTracker.computeCurrentVelocity(1000);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        int distance = dragDistance(offset);
        // The surface jumps straight to open or closed, chosen by position alone, whereas the
        // library animates the slide and also weighs the release velocity, which here only reaches
        // onHandRelease.
        moveSurfaceTo(distance > 0 && Math.abs(offset) * 2 > distance ? Integer.signum(offset) * distance : 0);
    }

    /** The enabled edge whose bottom view a surface offset uncovers (Left for a drag to the right). */
    private DragEdge edgeFor(int surfaceOffset) {
        DragEdge edge = surfaceOffset > 0 ? DragEdge.Left : surfaceOffset < 0 ? DragEdge.Right : null;
        return edge != null && enabledEdges.contains(edge) && bottomViews.containsKey(edge) ? edge : null;
    }

    private int dragDistance(int surfaceOffset) {
        DragEdge edge = edgeFor(surfaceOffset);
        if (edge == null) return 0;
        int width = bottomViews.get(edge).getWidth();
        return width > 0 ? width : getWidth();
    }

    private int clamp(int target) {
        int distance = dragDistance(target);
        return Math.max(-distance, Math.min(distance, target));
    }

    private void moveSurfaceTo(int newOffset) {
        if (newOffset == offset || getChildCount() == 0) return;
        List<SwipeListener> targets = new ArrayList<>(listeners);
        int openDistance = dragDistance(offset);
        if (offset == 0) {
            for (SwipeListener l : targets) l.onStartOpen(this);
        } else if (Math.abs(offset) == openDistance) {
            for (SwipeListener l : targets) l.onStartClose(this);
        }
        DragEdge edge = edgeFor(newOffset != 0 ? newOffset : offset);
        offset = newOffset;
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        if (showMode == ShowMode.PullOut && edge != null) {
            View bottom = bottomViews.get(edge);
            bottom.setTranslationX(offset + (edge == DragEdge.Left ? -bottom.getWidth() : bottom.getWidth()));
        }
        // The top offset is always 0 in this stub, since only horizontal moves are tracked.
        for (SwipeListener l : targets) l.onUpdate(this, offset, 0);
        if (offset == 0) {
            for (SwipeListener l : targets) l.onClose(this);
        } else if (Math.abs(offset) == dragDistance(offset)) {
            for (SwipeListener l : targets) l.onOpen(this);
        }
    }
}
