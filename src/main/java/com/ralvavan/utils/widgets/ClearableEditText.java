package com.ralvavan.utils.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field with a clear button at its end while it holds text; a tap on the button empties it.
 */
public class ClearableEditText extends EditText
{
    public ClearableEditText(Context context)
    {
        super(context);
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, s.length() == 0 ? 0 : android.R.drawable.ic_menu_close_clear_cancel, 0);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight())
        {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
