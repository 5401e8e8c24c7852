package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPageView;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's page area: shows a document's spreads one at a time, fitted into the view, and
 * turns to the next or previous spread on a horizontal fling in its touch well, which also takes
 * the drags that web views give up. buildSpread makes the shown spread: a PdfPageView for each PDF
 * page of the spread (addPdfPage), then the views of its other layout elements
 * (createLayoutElementViews), each at its frame scaled by the spread's scale. The elements load
 * and activate when their spread is built, and are deactivated and unloaded when it is left.
 */
public class ReaderView extends EventWellLayout
{
    private final List<LayoutElement<?>> _elements = new ArrayList<LayoutElement<?>>();
    private AVEDocument _document;
    private int _section, _spread;
    private FrameLayout _spreadView;

    public ReaderView(Context context)
    {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    /**
     * Shows the document from its first spread.
     */
    public void setDocument(AVEDocument document)
    {
        _document = document;
        showSpread(0, 0, false);
    }

    /**
     * Shows the spread of a PagePositionLocation; the document model holds no anchors, scenes or
     * elements, so other locations leave the view as it is.
     */
    public void goToLocation(ReaderLocation location, boolean animated)
    {
        if (location instanceof PagePositionLocation)
        {
            PagePositionLocation position = (PagePositionLocation) location;
            showSpread(position.getNumSection(), position.getNumSpread(), animated);
        }
    }

    @Override
    protected boolean onHorizontalFling(int direction)
    {
        return turnPage(direction);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        leaveLayoutElements();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                buildSpread(false);
            }
        });
    }

    /**
     * The next (1) or previous (-1) spread, going on into the next or previous section.
     */
    private boolean turnPage(int direction)
    {
        if (showSpread(_section, _spread + direction, true))
        {
            return true;
        }
        int last = 0;
        while (direction < 0 && _document.getPage(getContext(), _section - 1, last + 1) != null)
        {
            last++;
        }
        return showSpread(_section + direction, direction > 0 ? 0 : last, true);
    }

    private boolean showSpread(int section, int spread, boolean animated)
    {
        if (!(_document.getPage(getContext(), section, spread) instanceof Spread))
        {
            return false;
        }
        _section = section;
        _spread = spread;
        buildSpread(animated);
        return true;
    }

    /**
     * Replaces the shown spread's views with those of the current spread; waits for the view's size.
     */
    private void buildSpread(boolean animated)
    {
        Page page = _document == null ? null : _document.getPage(getContext(), _section, _spread);
        if (!(page instanceof Spread) || getWidth() == 0)
        {
            return;
        }
        Spread spread = (Spread) page;
        Constants.Size size = spread.getSize();
        float scale = Math.min(getWidth() / size.width, getHeight() / size.height);
        leaveLayoutElements();
        removeAllViews();
        _spreadView = new FrameLayout(getContext());
        addView(_spreadView, new LayoutParams(Math.round(size.width * scale), Math.round(size.height * scale), Gravity.CENTER));

        List<LayoutElementDescription> backgrounds = spread.getBackgroundElements();
        for (int i = 0; i < backgrounds.size(); i++)
        {
            if (backgrounds.get(i) instanceof LEBackgroundPDFDescription)
            {
                addPdfPage(spread, i, (LEBackgroundPDFDescription) backgrounds.get(i), scale);
            }
        }
        createLayoutElementViews(spread, scale);
        if (animated)
        {
            _spreadView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    /**
     * Adds the PDF page at indexInSpread of the spread. A page's annotation overlay joins here, laid
     * over the page view with the same frame; the page's location is
     * new PagePositionLocation(_section, _spread, indexInSpread).
     */
    private void addPdfPage(Spread spread, int indexInSpread, LEBackgroundPDFDescription description, float scale)
    {
        PdfPageView pageView = new PdfPageView(getContext(), description);
        pageView.setContentDescription(SpreadHelper.getPageCaptionForDisplay(spread, indexInSpread));
        _spreadView.addView(pageView, frameParams(description.getFrame(), scale));
    }

    /**
     * Makes the views of the spread's layout elements (spread.getLayoutElements()), each added to
     * _spreadView with frameParams(description.getFrame(), scale). The web-view element joins here.
     */
    private void createLayoutElementViews(Spread spread, float scale)
    {
        for (LayoutElementDescription description : spread.getLayoutElements())
        {
            if (description instanceof LEWebViewDescription)
            {
                LEWebView element = new LEWebView(getContext());
                element.setLayoutElementDescription((LEWebViewDescription) description);
                LayoutParams params = frameParams(description.getFrame(), scale);
                element.setBounds(new Constants.Rect(params.leftMargin, params.topMargin, params.width, params.height));
                _spreadView.addView(element, params);
                addListener(element.getEventWellListener());
                _elements.add(element);
                element.startLoading();
            }
        }
        for (LayoutElement<?> element : _elements)
        {
            element.activate();
        }
    }

    /**
     * Deactivates and unloads the shown spread's layout elements.
     */
    private void leaveLayoutElements()
    {
        for (LayoutElement<?> element : _elements)
        {
            element.deactivate();
            element.unload();
            removeListener(element.getEventWellListener());
        }
        _elements.clear();
    }

    private static LayoutParams frameParams(Constants.Rect frame, float scale)
    {
        LayoutParams params = new LayoutParams(Math.round(frame.size.width * scale), Math.round(frame.size.height * scale));
        params.leftMargin = Math.round(frame.x * scale);
        params.topMargin = Math.round(frame.y * scale);
        return params;
    }
}
