package com.ralvavan.utils.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The list's touch listener that lets its rows be swiped away sideways: a row dragged further than
 * a third of the list's width is handed to the callbacks' onDismiss, a shorter drag puts it back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
    public interface DismissCallbacks
    {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView _listView;
    private final DismissCallbacks _callbacks;
    private final int _slop;
    private View _row;
    private int _position;
    private float _downX;
    private boolean _swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
    {
        _listView = listView;
        _callbacks = callbacks;
        _slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            _position = _listView.pointToPosition((int) event.getX(), (int) event.getY());
            _row = _position == AdapterView.INVALID_POSITION || !_callbacks.canDismiss(_position) ? null
                    : _listView.getChildAt(_position - _listView.getFirstVisiblePosition());
            _downX = event.getX();
            _swiping = false;
            return false;
        }
        if (_row == null)
        {
            return false;
        }
        float deltaX = event.getX() - _downX;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            if (!_swiping && Math.abs(deltaX) > _slop)
            {
                // The list neither scrolls nor clicks for a swipe.
                _swiping = true;
                _listView.requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                _listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (_swiping)
            {
                _row.setTranslationX(deltaX);
            }
            return _swiping;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            boolean swiped = _swiping;
            _row.setTranslationX(0);
            _row = null;
            if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > _listView.getWidth() / 3)
            {
                _callbacks.onDismiss(_listView, new int[] { _position });
            }
            return swiped;
        }
        return false;
    }
}
