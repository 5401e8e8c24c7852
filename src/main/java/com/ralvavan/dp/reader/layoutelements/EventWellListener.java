/*
 * Lets the touch well ask a layout element for the view whose area it covers.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

/**
 * A layout element's place in the reader's touch well (EventWellLayout): the view whose area the
 * element takes touches in.
 */
public interface EventWellListener<T extends View>
{
    T getView();
}
