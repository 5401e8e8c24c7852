/*
 * Wraps one ImageView that fills the element. refresh loads the description's file, setImageBitmap
 * shows another bitmap, and setVisibilityWithAnimation fades with an AlphaAnimation.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

/**
 * An image element: shows its description's image file, or a given bitmap, stretched over its
 * area, and fades in and out.
 */
public class LEImage extends LayoutElement<LEImageDescription>
{
    private final ImageView _imageView;

    public LEImage(Context context)
    {
        super(context);
        _imageView = new ImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the description's image file.
     */
    public void refresh()
    {
        // Decodes on the calling thread; if the file can't be decoded, decodeFile gives null and
        // the image is cleared.
        _imageView.setImageBitmap(BitmapFactory.decodeFile(description.getFileSource().getAbsoluteFilePath()));
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        _imageView.setImageBitmap(bitmap);
    }

    public void cancelAnimations()
    {
        clearAnimation();
    }

    /**
     * Sets the visibility, fading in or out over duration milliseconds (0: at once).
     */
    public void setVisibilityWithAnimation(int visibility, int duration)
    {
        // Stops a fade still running, so each call starts from a clean state.
        clearAnimation();
        if (duration > 0)
        {
            AlphaAnimation fade = visibility == VISIBLE ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            fade.setDuration(duration);
            startAnimation(fade);
        }
        // Set at once, also for a fade-out; Android still draws the view while its animation runs.
        setVisibility(visibility);
    }
}
