// Stand-in for the Android Support Library 27 (support-core-ui): android.support.v4.widget.DrawerLayout.
// The first children fill the layout; a child with a start or end android:layout_gravity is a
// drawer, shown over them while open and hidden while closed. Opening and closing are immediate;
// a touch outside an open drawer closes it, and so does locking the drawers closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> mListeners = new ArrayList<>();
    private final List<View> mOpenDrawers = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Any mode but LOCK_MODE_LOCKED_CLOSED is ignored and no mode is stored, while the library
     * keeps the mode per drawer and opens drawers for LOCK_MODE_LOCKED_OPEN.
     */
    public void setDrawerLockMode(int lockMode) {
        for (int i = 0; lockMode == LOCK_MODE_LOCKED_CLOSED && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
            }
        }
    }

    /**
     * For a view that is not a drawer this returns false, while the library throws
     * IllegalArgumentException.
     */
    public boolean isDrawerOpen(View drawer) {
        return mOpenDrawers.contains(drawer);
    }

    public boolean isDrawerOpen(int drawerGravity) {
        View drawer = findDrawerWithGravity(drawerGravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public void openDrawer(int gravity) {
        openDrawer(requireDrawer(gravity));
    }

    public void openDrawer(View drawerView) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        if (mOpenDrawers.contains(drawerView)) {
            return;
        }
        mOpenDrawers.add(drawerView);
        drawerView.setVisibility(VISIBLE);
        // Listeners get one slide to 1f and then onDrawerOpened; this stub never calls
        // onDrawerStateChanged, while the library reports the dragging, settling and idle states.
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerSlide(drawerView, 1f);
            l.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(requireDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        if (!mOpenDrawers.remove(drawerView)) {
            return;
        }
        drawerView.setVisibility(INVISIBLE);
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerSlide(drawerView, 0f);
            l.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !mOpenDrawers.contains(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An open drawer closes here on ACTION_DOWN outside its horizontal span; the library
        // closes on the release of a tap on the content.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mOpenDrawers.isEmpty()) {
            for (View drawer : mOpenDrawers) {
                if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()) {
                    return super.onInterceptTouchEvent(ev);
                }
            }
            for (View drawer : new ArrayList<>(mOpenDrawers)) {
                closeDrawer(drawer);
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    private View findDrawerWithGravity(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && horizontalGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    private int horizontalGravity(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        int g = horizontalGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }
}
