/*
 * Lays one spread of a document into the view at a time and turns spreads on a fling. setDocument,
 * goToLocation and turnPage all go through showSpread, which accepts only a Spread page and then
 * rebuilds. buildSpread shuts down the old spread's layout elements and annotation overlays, then
 * adds the scaled PDF pages with their overlays and the web-view elements. _elements and
 * _annotationOverlays hold the shown spread's parts and are emptied on each rebuild and on detach.
 * Touches from the well find the ready overlay under them through overlayAt. setDocument must come
 * before any turn or location, since only buildSpread checks for a missing document.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPageView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHost;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's page area: shows a document's spreads one at a time, fitted into the view, and
 * turns to the next or previous spread on a horizontal fling in its touch well, which also takes
 * the drags that web views give up. buildSpread makes the shown spread: a PdfPageView for each PDF
 * page of the spread (addPdfPage), then the views of its other layout elements
 * (createLayoutElementViews), each at its frame scaled by the spread's scale. The elements load
 * and activate when their spread is built, and are deactivated and unloaded when it is left. Each
 * PDF page has its annotation overlay: a long press on a page, or startTextSelection, lets the
 * next drag select text, and a tap on an annotation selects it for the markup action mode.
 */
public class ReaderView extends EventWellLayout
{
    /**
     * The shown spread's layout elements, in the order they were made; only web views go in, and
     * the list is cleared whenever the spread is left.
     */
    private final List<LayoutElement<?>> _elements = new ArrayList<LayoutElement<?>>();
    private AVEDocument _document;
    /**
     * Position of the shown spread. Only showSpread changes it, and only once the target page is a
     * Spread, so a failed turn leaves it as it was.
     */
    private int _section, _spread;
    /**
     * Frame sized to the scaled spread and centred in this view; it is the parent of every page
     * and element view and is replaced on each build.
     */
    private FrameLayout _spreadView;

    public ReaderView(Context context)
    {
        super(context);
        // The gray shows in the bands left when the spread's aspect doesn't match the view's.
        setBackgroundColor(Color.GRAY);
    }

    /**
     * Shows the document from its first spread.
     */
    public void setDocument(AVEDocument document)
    {
        _document = document;
        // Before the first layout getWidth() is 0 and buildSpread returns early; onSizeChanged
        // builds the spread later.
        showSpread(0, 0, false);
    }

    /**
     * Shows the spread of a PagePositionLocation; the document model holds no anchors, scenes or
     * elements, so other locations leave the view as it is.
     */
    public void goToLocation(ReaderLocation location, boolean animated)
    {
        // Section and spread come straight from the location; if they don't name a Spread,
        // showSpread returns false and the shown spread stays.
        if (location instanceof PagePositionLocation)
        {
            PagePositionLocation position = (PagePositionLocation) location;
            showSpread(position.getNumSection(), position.getNumSpread(), animated);
        }
    }

    @Override
    protected boolean onHorizontalFling(int direction)
    {
        // True only when a spread was shown. When neither the next spread nor the neighbouring
        // section gives a Spread, nothing changes and false comes back.
        return turnPage(direction);
    }

    @Override
    protected void onWellLongPress(MotionEvent e)
    {
        // Only which overlay lies under the press matters here, not the point; the overlay enters
        // selection through the same call that startTextSelection uses.
        AnnotationOverlay overlay = overlayAt(e, new Point());
        if (overlay != null)
        {
            overlay.stopSelection();
        }
    }

    @Override
    protected boolean onWellSingleTapUp(MotionEvent e)
    {
        Point point = new Point();
        AnnotationOverlay overlay = overlayAt(e, point);
        // Short-circuits: without a ready overlay under the tap nothing is asked. Otherwise the
        // overlay's helper decides whether an annotation sits at the overlay-relative point.
        return overlay != null && _annotationOverlays.get(overlay).selectAnnotationAt(point);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Elements and overlays are shut down while still attached, before the base class
        // detaches.
        leaveLayoutElements();
        releaseAnnotationOverlays();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posted so the spread's views are replaced after the layout pass that reported the new
        // size, not inside it. Every size change rebuilds the spread and reloads its elements.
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
        // Tries the same section first: at spread 2, direction 1 tries spread 3.
        if (showSpread(_section, _spread + direction, true))
        {
            return true;
        }
        // For a backward turn into the previous section, this finds its last index. Starting at 0,
        // last grows while the page at last + 1 exists: with spreads 0 to 3, pages 1, 2 and 3 are
        // found and 4 is null, so last is 3. The loop counts any non-null page, while showSpread
        // below still needs a Spread.
        int last = 0;
        while (direction < 0 && _document.getPage(getContext(), _section - 1, last + 1) != null)
        {
            last++;
        }
        // Forward goes to spread 0 of the next section, backward to that last spread; if it isn't
        // a Spread, false comes back and nothing moves.
        return showSpread(_section + direction, direction > 0 ? 0 : last, true);
    }

    private boolean showSpread(int section, int spread, boolean animated)
    {
        // Checked before _section and _spread change, so an index past the end or a non-spread
        // page never becomes the current position.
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
        // Nothing is built without a document, for a page that isn't a Spread, or before the view
        // has a width.
        if (!(page instanceof Spread) || getWidth() == 0)
        {
            return;
        }
        Spread spread = (Spread) page;
        Constants.Size size = spread.getSize();
        // The smaller ratio fits the whole spread. A 2000 x 3000 view and a 1000 x 1000 spread
        // give ratios 2 and 3, so the scale is 2 and the frame is 2000 x 2000, centred with
        // 500-pixel bands above and below.
        float scale = Math.min(getWidth() / size.width, getHeight() / size.height);
        // The old spread's elements and overlays are shut down, and their lists emptied, before
        // their views are removed, so nothing of the left spread stays active or listening.
        leaveLayoutElements();
        releaseAnnotationOverlays();
        removeAllViews();
        _spreadView = new FrameLayout(getContext());
        addView(_spreadView, new LayoutParams(Math.round(size.width * scale), Math.round(size.height * scale), Gravity.CENTER));

        // PDF backgrounds go in first, so the layout elements added after them lie on top in the
        // frame. i counts all background elements, PDF or not, and becomes the page's index in the
        // spread.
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
            // Only turns and animated jumps fade in; the first build and size rebuilds appear at
            // once.
            _spreadView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    /**
     * Adds the PDF page at indexInSpread of the spread, in a frame with the page's annotation
     * overlay over it; the page's location is new PagePositionLocation(_section, _spread, indexInSpread).
     */
    private void addPdfPage(Spread spread, int indexInSpread, LEBackgroundPDFDescription description, float scale)
    {
        PdfPageView pageView = new PdfPageView(getContext(), description);
        pageView.setContentDescription(SpreadHelper.getPageCaptionForDisplay(spread, indexInSpread));
        // Each page gets a frame of its own, so the overlay added next covers exactly the page's
        // scaled rect.
        FrameLayout page = new FrameLayout(getContext());
        page.addView(pageView);
        _spreadView.addView(page, frameParams(description.getFrame(), scale));
        addAnnotationOverlay(page, description, new PagePositionLocation(_section, _spread, indexInSpread).getPath());
    }

    /**
     * The annotation overlays of the shown spread's PDF pages, each with the helper that joins it
     * to the player.
     */
    private final Map<AnnotationOverlay, SelectionHelper> _annotationOverlays = new LinkedHashMap<>();

    /**
     * Lays the page's annotation overlay over it, for the reader settings' user and issue (else the
     * document's id, as the annotation bar reads them); it loads the page's annotations once the
     * page has its size.
     */
    private void addAnnotationOverlay(FrameLayout page, LEBackgroundPDFDescription description, String location)
    {
        String pdfPath = description.getFileSource().getAbsoluteFilePath();
        // The context must be a SelectionHost, since it is cast here. Each page gets its own
        // helper and selection model over the same PDF file and page index as its PdfPageView.
        final SelectionHelper helper = new SelectionHelper((SelectionHost) getContext(),
                new SelectionModel(getContext(), pdfPath, description.getPageIndex()));
        ReaderSettings settings = _document.getReaderSettings();
        final AnnotationOverlay overlay = new AnnotationOverlay(getContext(), null, helper,
                settings.getUserData() == null ? null : settings.getUserData().getCryptedLogin(),
                settings.getIssueData() == null ? _document.getIssueId() : settings.getIssueData().getIssueId(),
                location, pdfPath);
        page.addView(overlay, overlay.getOverlayLayoutParams());
        // Registered here so touches, startTextSelection and the release on leaving reach the
        // overlay; the LinkedHashMap keeps the pages' order.
        _annotationOverlays.put(overlay, helper);
        page.addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Removed first so the helper is attached only once, at the page's first layout,
                // and not again on later layout changes.
                view.removeOnLayoutChangeListener(this);
                helper.attach(overlay);
            }
        });
    }

    /**
     * The shown pages wait for the text to select: the next drag on a page selects it.
     */
    public void startTextSelection()
    {
        for (AnnotationOverlay overlay : _annotationOverlays.keySet())
        {
            // Overlays not ready yet are skipped and are not asked again here.
            if (overlay.isReady())
            {
                // The first commit's name for entering the selection.
                overlay.stopSelection();
            }
        }
    }

    /**
     * The loaded annotation overlay under a touch given in screen coordinates, or null; point gets
     * the touch in the overlay's coordinates.
     */
    private AnnotationOverlay overlayAt(MotionEvent e, Point point)
    {
        // Reused buffer for each overlay's screen position.
        int[] at = new int[2];
        for (AnnotationOverlay overlay : _annotationOverlays.keySet())
        {
            overlay.getLocationOnScreen(at);
            // The touch minus the overlay's screen origin: an overlay at (100, 200) and a touch at
            // (150, 260) give (50, 60). point is rewritten for each overlay, so after a null
            // result it holds the last one tried.
            point.set(Math.round(e.getX()) - at[0], Math.round(e.getY()) - at[1]);
            // Pages are tried in the order they were added, so the first ready overlay containing
            // the point wins.
            if (overlay.isReady() && point.x >= 0 && point.y >= 0 && point.x < overlay.getWidth() && point.y < overlay.getHeight())
            {
                return overlay;
            }
        }
        return null;
    }

    /**
     * A left spread's overlays: their action mode ends and they stop listening.
     */
    private void releaseAnnotationOverlays()
    {
        for (AnnotationOverlay overlay : _annotationOverlays.keySet())
        {
            overlay.release();
            // Despite its name, drops the overlay's deleted listener and its helper's link to it.
            overlay.startSelection();
        }
        // Emptied so the next spread starts with only its own overlays.
        _annotationOverlays.clear();
    }

    /**
     * Makes the views of the spread's layout elements (spread.getLayoutElements()), each added to
     * _spreadView with frameParams(description.getFrame(), scale). The web-view element joins here.
     */
    private void createLayoutElementViews(Spread spread, float scale)
    {
        // Only web-view descriptions make views; the spread's other layout elements are passed
        // over.
        for (LayoutElementDescription description : spread.getLayoutElements())
        {
            if (description instanceof LEWebViewDescription)
            {
                LEWebView element = new LEWebView(getContext());
                element.setLayoutElementDescription((LEWebViewDescription) description);
                LayoutParams params = frameParams(description.getFrame(), scale);
                // The bounds are the same scaled pixel rect as the layout params.
                element.setBounds(new Constants.Rect(params.leftMargin, params.topMargin, params.width, params.height));
                _spreadView.addView(element, params);
                // The well listener is removed again in leaveLayoutElements.
                addListener(element.getEventWellListener());
                _elements.add(element);
                element.startLoading();
            }
        }
        // Activated only after every element of the spread has started loading.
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
            // Deactivate comes before unload, the reverse of the start order, and the element's
            // listener leaves the touch well with it.
            element.deactivate();
            element.unload();
            removeListener(element.getEventWellListener());
        }
        _elements.clear();
    }

    private static LayoutParams frameParams(Constants.Rect frame, float scale)
    {
        // A frame at (100, 50) of 400 x 300 with scale 0.5 gives a 200 x 150 view with margins 50
        // and 25. Rounding each value on its own can leave a one-pixel gap between neighbours.
        LayoutParams params = new LayoutParams(Math.round(frame.size.width * scale), Math.round(frame.size.height * scale));
        params.leftMargin = Math.round(frame.x * scale);
        params.topMargin = Math.round(frame.y * scale);
        return params;
    }
}
