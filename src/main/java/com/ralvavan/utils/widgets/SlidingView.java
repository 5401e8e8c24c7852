package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that slides in from the left over the views below it and is gone while closed; its
 * listeners hear each change of state. Touches on it stay on it.
 */
public class SlidingView extends FrameLayout
{
    public interface Listener
    {
        void onSlidingViewStateChanged(boolean isShown);
    }

    private final List<Listener> _listeners = new ArrayList<Listener>();
    private boolean _shown;

    public SlidingView(Context context)
    {
        super(context);
        setVisibility(GONE);
        setClickable(true);
    }

    public void setContentView(View view)
    {
        removeAllViews();
        addView(view);
    }

    public void addStateChangedListener(Listener listener)
    {
        _listeners.add(listener);
    }

    public void setState(boolean show)
    {
        setState(show, true);
    }

    /**
     * Opens or closes the panel; an animated opening slides it in.
     */
    public void setState(boolean show, boolean animated)
    {
        if (show == _shown)
        {
            return;
        }
        _shown = show;
        animate().cancel();
        setTranslationX(show && animated ? -getWidth() : 0);
        setVisibility(show ? VISIBLE : GONE);
        if (show && animated)
        {
            animate().translationX(0);
        }
        for (Listener listener : _listeners)
        {
            listener.onSlidingViewStateChanged(show);
        }
    }
}
