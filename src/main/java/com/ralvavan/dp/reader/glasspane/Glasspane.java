/*
 * Holds bar views in a FrameLayout above the reader. Each GlasspaneBar registers itself by feature
 * number when it is constructed. toggleFeature looks the bar up, builds its view on first use with
 * the document's path, and flips its shown state. A later bar for the same feature replaces the
 * earlier one in _bars.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.Pixels;

/**
 * The layer over the reader view that holds the player's bars. Each bar serves one feature of the
 * player (the annotation bar is feature 4) and joins the glasspane when it is made; the action bar
 * opens and closes it through toggleFeature. A bar's view is made the first time it is opened.
 */
public class Glasspane extends FrameLayout
{
    /**
     * Keyed by feature number; filled only by the GlasspaneBar constructor.
     */
    private final SparseArray<GlasspaneBar> _bars = new SparseArray<GlasspaneBar>();
    private final AVEDocument _document;
    private final ReaderView _readerView;

    public Glasspane(Context context, AVEDocument document, ReaderView readerView)
    {
        super(context);
        _document = document;
        _readerView = readerView;
    }

    /**
     * Opens the bar of the feature, or closes it when it is open. A bar that makes no view (the
     * annotation bar before the document has a search index) stays closed.
     */
    public void toggleFeature(int feature)
    {
        // The feature must have a registered bar, since get returns null otherwise and the next
        // line would fail.
        GlasspaneBar bar = _bars.get(feature);
        // initView runs until the bar's getView returns a view. A bar must keep what it returned,
        // or it is made and added again on each toggle.
        if (bar.getView() == null)
        {
            View view = bar.initView(getContext(), _document.getDocumentPath(), _document, _readerView);
            if (view == null)
            {
                return;
            }
            // Every bar is 320 dp wide and the glasspane's full height, at its left edge.
            addView(view, new LayoutParams(Pixels.convertDipsToPixels(getContext(), 320), LayoutParams.MATCH_PARENT));
        }
        // Flips the current state, animated and with no user data.
        bar.setFeatureState(!bar.getBarState(), true, null);
    }

    /**
     * A bar of the glasspane: its view over the reader view, shown while its feature is on.
     */
    public static abstract class GlasspaneBar
    {
        /**
         * Joins the glasspane as the bar of feature. level is not read: this glasspane lays every
         * bar at the reader view's left edge.
         */
        protected GlasspaneBar(Glasspane glasspane, int feature, int level)
        {
            // Registers this before the subclass constructor has run, so the bar can be found at
            // once.
            glasspane._bars.put(feature, this);
        }

        /**
         * Makes the bar's view, or gives null when the bar can't serve the document; configPath is
         * the document's folder.
         */
        public abstract View initView(Context context, String configPath, AVEDocument document, ReaderView readerView);

        public abstract View getView();

        /**
         * True while the bar is shown.
         */
        public abstract boolean getBarState();

        public abstract void onFadeIn(boolean animated);

        public abstract void onFadeOut(boolean animated);

        /**
         * Turns the bar's feature on or off: the bar fades in or out. userData is what the opener
         * hands to the bar.
         */
        public void setFeatureState(boolean show, boolean animated, Object userData)
        {
            if (show)
            {
                onFadeIn(animated);
            }
            else
            {
                onFadeOut(animated);
            }
        }
    }
}
