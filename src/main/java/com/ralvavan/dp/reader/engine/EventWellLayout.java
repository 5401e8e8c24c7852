/*
 * Children get touches first. onInterceptTouchEvent takes a gesture from them only after this
 * layout has seen a DOWN or MOVE in onTouchEvent, which is how a drag is handed over. Events reach
 * the GestureDetector copied into screen coordinates, and subclasses override the three protected
 * hooks.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The reader's touch well: the layout that gets the touches that the elements laid over it do not
 * take, and follows them in screen coordinates; a horizontal fling calls onHorizontalFling, a long
 * press onWellLongPress and a tap onWellSingleTapUp. The elements that take touches register their
 * listeners (getListenerAt gives the topmost at a point). An element that gives up a drag calls reset, then passes an ACTION_DOWN at the drag's
 * first point in screen coordinates to onTouchEvent: the well then takes the rest of the drag from
 * it. There is one well per Context, the last one made for it.
 */
public class EventWellLayout extends FrameLayout
{
    /**
     * Weak keys let a finished Context be collected, and the WeakReference values keep the map
     * from holding the layout, which itself holds the Context.
     */
    private static final Map<Context, WeakReference<EventWellLayout>> _instances = new WeakHashMap<Context, WeakReference<EventWellLayout>>();

    private final List<EventWellListener<?>> _listeners = new ArrayList<EventWellListener<?>>();
    private final GestureDetector _gestureDetector;
    /**
     * True while this layout follows a gesture; it makes onInterceptTouchEvent claim later events
     * from the children.
     */
    private boolean _tracking;

    public EventWellLayout(Context context)
    {
        super(context);
        // Registered in the constructor, so the newest well for a context replaces the older one
        // in the map.
        _instances.put(context, new WeakReference<EventWellLayout>(this));
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Horizontal only when the x speed beats the y speed; a negative velocityX, a
                // leftward fling, means 1. For example, velocityX -1200 with velocityY 300 calls
                // onHorizontalFling(1).
                return Math.abs(velocityX) > Math.abs(velocityY) && onHorizontalFling(velocityX < 0 ? 1 : -1);
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                onWellLongPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return onWellSingleTapUp(e);
            }
        });
    }

    /**
     * The well of context; a new one when none was made for it.
     */
    public static EventWellLayout getInstance(Context context)
    {
        WeakReference<EventWellLayout> well = _instances.get(context);
        return well != null && well.get() != null ? well.get() : new EventWellLayout(context);
    }

    /**
     * A fling towards the next (1) or the previous (-1) page; true when it was used.
     */
    protected boolean onHorizontalFling(int direction)
    {
        return false;
    }

    /**
     * A long press at a point in screen coordinates.
     */
    protected void onWellLongPress(MotionEvent e)
    {
    }

    /**
     * A tap at a point in screen coordinates; true when it was used.
     */
    protected boolean onWellSingleTapUp(MotionEvent e)
    {
        return false;
    }

    public void addListener(EventWellListener<?> listener)
    {
        _listeners.add(listener);
    }

    public void removeListener(EventWellListener<?> listener)
    {
        _listeners.remove(listener);
    }

    public boolean hasListener(EventWellListener<?> listener)
    {
        return _listeners.contains(listener);
    }

    /**
     * The listener whose shown view is the last registered at the screen point; null when none.
     */
    public EventWellListener<?> getListenerAt(float rawX, float rawY)
    {
        int[] location = new int[2];
        // Runs from the last added to the first, so the most recently registered listener wins
        // where views overlap.
        for (int i = _listeners.size() - 1; i >= 0; i--)
        {
            View view = _listeners.get(i).getView();
            view.getLocationOnScreen(location);
            // Left and top edges count, right and bottom do not: a 100 px wide view at x 40 covers
            // raw x from 40 up to, but not including, 140.
            if (view.isShown() && rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight())
            {
                return _listeners.get(i);
            }
        }
        return null;
    }

    /**
     * Forgets the drag being followed.
     */
    public void reset()
    {
        // A synthetic CANCEL clears the detector's pending tap and long press, so the next DOWN
        // starts fresh.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        _gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        _tracking = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Each new gesture starts untaken, so children get the DOWN first.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            _tracking = false;
        }
        // Returning true sends CANCEL to the child and the remaining events to onTouchEvent.
        return _tracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // UP and CANCEL end tracking while DOWN and MOVE keep it, so a handed-over drag stays here
        // until it ends.
        _tracking = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        // Copied so the caller's event keeps its local coordinates; the copy gets the raw screen x
        // and y.
        MotionEvent screenEvent = MotionEvent.obtain(event);
        screenEvent.setLocation(event.getRawX(), event.getRawY());
        _gestureDetector.onTouchEvent(screenEvent);
        screenEvent.recycle();
        return true;
    }
}
