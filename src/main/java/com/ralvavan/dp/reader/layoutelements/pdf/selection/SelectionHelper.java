/*
 * Owns one page's selection machinery and wires the overlay to it. The overlay pulls the page
 * model, the annotation factory, the shared store and display contexts from here, and the
 * TextSelectionController calls back through MarkupListener. A tap on a drawn annotation moves it
 * out of the overlay's list into the working slot and starts the action mode for it. When the mode
 * ends, the overlay is refreshed and given its display context again, which reloads the page's
 * annotations. Removing an annotation hides it, tells every AnnotationDeletedListener and ends the
 * mode.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationDeletedListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationSaver;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.HighlightTool;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.MarkupListener;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.TextSelectionController;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;

/**
 * Joins one page's {@link AnnotationOverlay} to the page's text, the annotation store and the
 * markup action mode. The overlay gets from it the page (also its text provider), the annotation
 * factory, the store and the display contexts; a finished selection opens the action mode of a
 * {@link TextSelectionController}, whose listener this is: a chosen markup or colour is saved, and
 * when the mode ends the overlay reloads the page's annotations from the store.
 */
public class SelectionHelper implements MarkupListener {

    /**
     * One store for every page.
     */
    static AnnotationSaver annotationStore;

    /**
     * Replaced by each new helper, so it refers to the page created last, which need not be the
     * page on screen.
     */
    private static SelectionHelper instance;

    private final SelectionHost host;

    private final SelectionModel page;

    private final HighlightTool annotationFactory = new HighlightTool();

    private final TextSelectionController controller;

    /**
     * Posts to the main thread, where the display context callbacks run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AnnotationOverlay overlay;

    public SelectionHelper(SelectionHost host, SelectionModel page) {
        // The first helper builds the store with its host's context, and later helpers share it.
        if (annotationStore == null)
            annotationStore = new AnnotationSaver(host.getContext());

        this.host = host;
        this.page = page;
        // The controller works on the same page and the same store as the overlay, so both see the
        // same text and saved annotations.
        controller = new TextSelectionController(this, host, page, annotationStore);
        instance = this;
    }

    /**
     * The helper created last.
     */
    public static SelectionHelper getInstance() {
        return instance;
    }

    /**
     * Links the overlay, laid in the page view, and loads the page's annotations into it.
     */
    public void attach(AnnotationOverlay overlay) {
        this.overlay = overlay;
        // The overlay's parent must be the page view; if that view hasn't been laid out yet, its
        // size reads as 0.
        overlay.attachDisplayContext(create((View) overlay.getParent()));
    }

    public void detach() {
        overlay = null;
    }

    /**
     * Ends the action mode.
     */
    public void dismiss() {
        controller.stopActionMode();
    }

    public SelectionModel getPage() {
        return page;
    }

    /**
     * Same object as getPage, because the page model is also the text provider.
     */
    public SelectionModel getTextProvider() {
        return page;
    }

    public HighlightTool getAnnotationFactory() {
        return annotationFactory;
    }

    public AnnotationSaver getAnnotationStore() {
        return annotationStore;
    }

    public SelectionHelper getDisplayContextFactory() {
        return this;
    }

    public DisplayContext create(View pageView) {
        return new DisplayContext(pageView.getWidth(), pageView.getHeight(),
                pageView.getResources().getConfiguration().orientation);
    }

    public void requestDisplayContext(final DisplayContext displayContext, final DisplayContextCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the post runs on the main thread, so changes made to
                // the context before then are included and later ones are not.
                callback.onDisplayContextReady(displayContext.snapshot());
            }
        });
    }

    public void updateSelection(DisplayContext displayContext) {
        // Does nothing while no overlay is attached.
        if (overlay != null)
            overlay.getSelectionDetector().updateSelection(displayContext);
    }

    public void onAnnotationSelected(MarkupAnnotation annotation) {
        controller.selectAnnotation(annotation);
    }

    /**
     * Selects the annotation drawn at a point of the page view (a tap) for the action mode.
     *
     * @return false when there is none
     */
    public boolean selectAnnotationAt(Point position) {
        // The 8 dp tolerance lets a tap slightly off the drawn text still hit the annotation.
        int margin = Pixels.convertDipsToPixels(host.getContext(), 8);
        // Needs an attached overlay; the position is in the page view's pixels.
        MarkupAnnotation annotation = overlay.findAnnotationAt(position, margin, margin);

        if (annotation == null)
            return false;

        // Drawn as the working annotation until the mode ends and the overlay is refreshed.
        overlay.removeAnnotation(annotation);
        overlay.setWorkingAnnotation(annotation);
        overlay.setShowCarets(true);
        overlay.invalidate();
        onAnnotationSelected(annotation);
        return true;
    }

    @Override
    public void onAnnotationUpdated(Annotation annotation, Boolean isOnDb) {
    }

    @Override
    public void onAnnotationRemoved(final Annotation annotation) {
        // The overlay may already be detached; the listeners are told and the mode ends either
        // way.
        if (overlay != null)
            overlay.hideAnnotation(annotation);

        DispatchListenersManager.getInstance().perform(new DispatchEvent<AnnotationDeletedListener>(AnnotationDeletedListener.class) {
            @Override
            public void dispatch(AnnotationDeletedListener listener) {
                listener.onAnnotationDeleted(annotation);
            }
        });
        controller.stopActionMode();
    }

    /**
     * A markup or a colour was chosen: it is saved and the mode ends.
     */
    @Override
    public void onDismissed() {
        // The note is committed while the action mode is still running, before the mode is
        // stopped.
        controller.commitNote();
        controller.stopActionMode();
    }

    /**
     * The selection was copied.
     */
    @Override
    public void onCleared() {
        controller.stopActionMode();
    }

    @Override
    public void onAnnotationDeselected(Annotation annotation) {
        if (overlay != null) {
            // Refreshing and then reattaching the overlay's own display context reloads the page's
            // annotations, which puts back the one that selectAnnotationAt took out as the working
            // annotation.
            overlay.refreshOverlay();
            overlay.attachDisplayContext(overlay.getDisplayContext());
        }
    }
}
