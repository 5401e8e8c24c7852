package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of a list item; its adapter hands it the item it shows through updateModel.
 */
public abstract class AFItem extends FrameLayout
{
    public AFItem(Context context)
    {
        super(context);
    }

    public abstract void updateModel(Object model);
}
