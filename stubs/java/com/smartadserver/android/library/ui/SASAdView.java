// Stand-in for the Smart AdServer ad view (ad service, not rebuilt): no network, no real ad.
// Asked for an ad, it records the request, shows the loader view, then a solid blue placeholder
// with the word "Ad" and the ids it was asked for, and reports state 1 (default) to its
// listeners; a tap expands it (state 0, darker blue), a second tap closes it (state 2, hidden).
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout
{
    /** Ad response handler: handed over with each request; the stand-in calls nothing on it. */
    public interface a
    {
    }

    /** State change listener. */
    public interface b
    {
        void a(c stateChange);
    }

    /** State change event: 0 expanded, 1 default, 2 hidden. */
    public static class c
    {
        private final int _type;

        c(int type)
        {
            _type = type;
        }

        public int a()
        {
            return _type;
        }
    }

    private final List<b> _listeners = new ArrayList<b>();
    private View _loaderView;
    private String _request;
    private int _state = 2;

    public SASAdView(Context context)
    {
        super(context);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_state == 1)
                {
                    show(0, Color.rgb(0x0D, 0x47, 0xA1));
                }
                else if (_state == 0)
                {
                    setVisibility(GONE);
                    changeState(2);
                }
            }
        });
    }

    public void setLoaderView(View loaderView)
    {
        _loaderView = loaderView;
    }

    public void a(b listener)
    {
        _listeners.add(listener);
    }

    /** Loads an ad: what it was asked is kept in {@link #getRequest()} and shown on the placeholder. */
    public void a(int siteId, String pageId, int formatId, boolean master, String target, a handler)
    {
        _request = "site " + siteId + ", page " + pageId + ", format " + formatId + ", target " + target;
        removeAllViews();
        if (_loaderView != null)
        {
            addView(_loaderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(VISIBLE);
        // The placeholder arrives through post, on a later turn of the UI thread, instead of after
        // a download as in the Smart AdServer SDK. State 1 therefore never reaches listeners
        // during this load call itself.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                show(1, Color.rgb(0x19, 0x76, 0xD2));
            }
        });
    }

    /** The ids of the last request: "site S, page P, format F, target T". */
    public String getRequest()
    {
        return _request;
    }

    public void b()
    {
        _listeners.clear();
        removeAllViews();
        if (getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void show(int state, int color)
    {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad\n" + _request);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(24);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(color);
        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        changeState(state);
    }

    private void changeState(int state)
    {
        _state = state;
        for (b listener : new ArrayList<b>(_listeners))
        {
            listener.a(new c(state));
        }
    }
}
