// Stand-in for the Smart AdServer loader view (ad service, not rebuilt): a plain spinning progress wheel.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ProgressBar;

public class SASRotatingImageLoader extends ProgressBar
{
    public SASRotatingImageLoader(Context context)
    {
        super(context);
    }
}
