/*
 * Base of spread elements. It holds the description and the pixel frame set by the player, leaves
 * every life-cycle step empty for subclasses, and counts running animations to lock interaction.
 * performAction forwards self-targeted actions to elements that also implement GenActionListener.
 * captureSnapshot draws the element into a reusable bitmap.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

/**
 * The view of a layout element of a spread: a FrameLayout holding its description and its frame
 * (its place in the spread view, in pixels). The player runs its life cycle: startLoading when the
 * spread is built, activate when it is shown, deactivate and unload when it is left. The base does
 * nothing at each step. Interaction is locked while one of the animations it listens to runs.
 */
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener
{
    protected T description;
    /**
     * A zero rect until setBounds gives the element its scaled place.
     */
    protected Constants.Rect frame = new Constants.Rect(0, 0, 0, 0);
    /**
     * Count of animations started and not yet ended; only animations that have this element as
     * their listener change it.
     */
    private int _runningAnimations;

    public LayoutElement(Context context)
    {
        super(context);
    }

    public T getLayoutElementDescription()
    {
        return description;
    }

    public void setLayoutElementDescription(T layoutElementDescription)
    {
        description = layoutElementDescription;
    }

    public void setBounds(Constants.Rect bounds)
    {
        frame = bounds;
    }

    /**
     * Called while the spread is zoomed by factorScale.
     */
    public void setFactorScale(double factorScale)
    {
    }

    public void startLoading()
    {
    }

    public void onPrepared()
    {
    }

    public void activate()
    {
    }

    public void deactivate()
    {
    }

    public void onDeactivated()
    {
    }

    public void unload()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    /**
     * Told where the element's content is: loading, or loaded and ready to show.
     */
    public void setLoadContentState(Status.LoadState loadContentState)
    {
    }

    /**
     * Performs an action of the element's action lists. The actions target this element ("self"):
     * an element that takes actions gets it as a view action.
     */
    public void performAction(AveActionDescription action)
    {
        // Anything else, another target or an element that takes no actions, is ignored.
        if (this instanceof GenActionListener && "self".equals(action.getTargetId()))
        {
            ((GenActionListener<?>) this).onViewAction(this, new AveGenAction(action));
        }
    }

    /**
     * Draws the element into bitmap, or into a new one when bitmap is missing or of another size.
     */
    public Bitmap captureSnapshot(Bitmap bitmap)
    {
        // The given bitmap is reused only when it matches the current size and is not recycled.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())
        {
            // At least 1 x 1, since a bitmap can't be made with a zero side. A zero-size view thus
            // gets a new 1 x 1 bitmap on every call, and callers must use the returned one.
            bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        // Cleared first so pixels of an earlier snapshot don't show through transparent parts.
        bitmap.eraseColor(Color.TRANSPARENT);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isInteractionLocked()
    {
        return _runningAnimations > 0;
    }

    /**
     * The listener of the element's area in the reader's touch well; null when it takes no touches.
     */
    public EventWellListener<?> getEventWellListener()
    {
        return null;
    }

    /**
     * Memory the element holds: one frame of its size.
     */
    protected long getEstimatedMemorySize()
    {
        // Four bytes per pixel, as in ARGB_8888; the long keeps the product from overflowing. A
        // 1000 x 800 element gives 3,200,000.
        return 4L * getWidth() * getHeight();
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        _runningAnimations++;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Clamped at 0 so an end without a matching start can't stop a later start from locking.
        _runningAnimations = Math.max(0, _runningAnimations - 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
