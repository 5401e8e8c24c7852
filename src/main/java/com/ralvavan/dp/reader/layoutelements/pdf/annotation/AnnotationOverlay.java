/*
 * Keeps a page's annotations in a list, places them against the current DisplayContext and draws
 * them together with the working annotation a text selection is building. attachDisplayContext
 * starts loading from the annotation store and installs touch handling, which reaches the
 * SelectionDetector only while it is not IDLE. Selection callbacks create or extend a working
 * TextAnnotation, decorate it with the current style and place the handle cursors, whose moves
 * feed back into the detector. When updateAnnotations cannot place an annotation, it requests a
 * new display context and reruns in refresh mode. That run parks failures in pendingAnnotations
 * until refreshOverlay adds them back, as it does with removedAnnotations.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationDatabase;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.CursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContextCallback;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over a page that draws its annotations and handles the text selection
 * used to create new ones.
 */
public class AnnotationOverlay extends View implements CursorListener {

    private SelectionHelper selectionHelper;

    private SimpleCursorManager cursorManager;

    private SelectionDetector selectionDetector;

    private SelectionListener selectionListener;

    /**
     * The annotation being built from the current selection; it is drawn after the stored ones, so
     * it appears above them.
     */
    private MarkupAnnotation workingAnnotation;

    /**
     * Annotations drawn by onDraw; the load callback replaces the whole list, and other methods
     * add to it and remove from it.
     */
    private List<Annotation> annotations;

    /**
     * Annotations taken out by removeAnnotation, held until restoreAnnotations puts them back.
     */
    private List<Annotation> removedAnnotations;

    /**
     * Annotations that a refresh pass of updateAnnotations could not place; they stay hidden until
     * addPendingAnnotations re-adds them.
     */
    private List<Annotation> pendingAnnotations;

    private View.OnTouchListener touchListener;

    /**
     * Set once annotations are loaded and placed; until then onDraw draws nothing and
     * refreshOverlay does nothing.
     */
    private volatile boolean annotationsReady = false;

    private volatile DisplayContext displayContext;

    private String path;

    private String pagePath;

    private String userId;

    private String refId;

    /**
     * Read by updateAnnotations to decide whether the carets are shown again after a pass.
     */
    private boolean showCarets = true;

    private boolean selectionActive = false;

    public AnnotationOverlay(Context context, DisplayContext displayContext,
                             SelectionHelper selectionHelper, String userId, String refId, String path, String pagePath) {
        super(context);

        this.displayContext = displayContext;
        this.selectionHelper = selectionHelper;
        this.path = path;
        this.pagePath = pagePath;
        // Blank ids become an empty string, because escapeSqlValue passes null through and the
        // query would then hold the literal user_id='null'.
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.refId = TextUtils.isEmpty(refId) ? "" : refId;

        // This also creates the three lists, so they exist before any display context is attached.
        initCursors();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Registered in attachDisplayContext and dropped in startSelection; removal uses the deleted
     * annotation's equals, which for a BaseAnnotation matches by id.
     */
    AnnotationDeletedListener deletedListener = new AnnotationDeletedListener() {
        @Override
        public void onAnnotationDeleted(Annotation deletedAnnotation) {
            annotations.remove(deletedAnnotation);
            updateAnnotations(false);
            invalidate();
        }
    };

    private void initCursors() {
        // Two handles, left then right, with mirrored horizontal anchors.
        SimpleCursorManager.SelectionCursor[] cursors = {
                new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128).setImage(R.drawable.text_select_handle_left, 0.75f, Gravity.CENTER).setAnchor(0.65f, 0.125f),
                new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128).setImage(R.drawable.text_select_handle_right, 0.75f, Gravity.CENTER).setAnchor(0.35f, 0.125f)
        };
        cursorManager = new SimpleCursorManager(cursors, this);

        annotations = new ArrayList<>();
        removedAnnotations = new ArrayList<>();
        pendingAnnotations = new ArrayList<>();
    }

    public ViewGroup.LayoutParams getOverlayLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Doubles single quotes so that a value can be placed inside an SQL string literal.
     */
    private static String escapeSqlValue(String value) {
        // For example, it's becomes it''s, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private void loadAnnotations() {
        SelectionHelper.getInstance().getAnnotationStore().query(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // Only rows for this user, reference id and path that are not flagged deleted are
                // loaded.
                return "user_id='" + escapeSqlValue(userId) + "' AND " +
                        "ref_id='" + escapeSqlValue(refId) + "' AND " +
                        "path='" + escapeSqlValue(path) + "' AND " +
                        "deleted=0";
            }
        }, new AnnotationDatabase.Callback<List<MarkupAnnotation>>() {
            @Override
            public void accept(List<MarkupAnnotation> annotations) {
                // An empty result marks the overlay ready at once, since nothing needs placing;
                // otherwise readiness waits until updateAnnotations has placed every annotation.
                if (annotations == null || annotations.isEmpty()) {
                    AnnotationOverlay.this.annotationsReady = true;
                } else {
                    // The whole list is replaced with a copy of the result; the callback parameter
                    // shadows the field, hence the qualified name.
                    AnnotationOverlay.this.annotations = new ArrayList<Annotation>(annotations);
                    updateAnnotations(false);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!annotationsReady)
            return;

        for (Annotation annotation : annotations)
            annotation.draw(canvas);

        if (workingAnnotation != null)
            workingAnnotation.draw(canvas);
    }

    public void attachDisplayContext(DisplayContext context) {
        displayContext = context;

        // Offsets are zeroed here, as onSizeChanged also does for each new context it builds.
        displayContext.setOffsetX(0);
        displayContext.setOffsetY(0);

        DispatchListenersManager.getInstance().addListener(AnnotationDeletedListener.class, deletedListener);

        // Loading and touch setup start only here, so the selection detector exists only after
        // this call.
        loadAnnotations();
        initTouch();
    }

    /**
     * Clears the working annotation and the selection, then puts back the annotations
     * that were hidden.
     */
    public void refreshOverlay() {
        if (!annotationsReady)
            return;

        selectionDetector.cancel();

        workingAnnotation = null;

        cursorManager.hideCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage());
        // Removed and pending annotations both go back into the list, and then a single
        // non-refresh pass places them all.
        restoreAnnotations(false);
        addPendingAnnotations(false);
        updateAnnotations(false);

        invalidate();
    }

    /**
     * Moves annotations parked by a refresh pass of updateAnnotations back into the drawn list,
     * then places them if asked.
     */
    private void addPendingAnnotations(boolean drawAnnotations) {
        for (Annotation annotation : pendingAnnotations) {
            // Nulls and duplicates are skipped.
            if (annotation != null && !annotations.contains(annotation))
                annotations.add(annotation);
        }

        // Emptied, so the next pass hides only what it finds unpositioned again.
        pendingAnnotations.clear();

        if (drawAnnotations)
            updateAnnotations(false);
    }

    private void initTouch() {
        initSelectionListener();
        selectionDetector = new SelectionDetector(getContext(), selectionHelper.getTextProvider(), selectionListener);

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the detector is IDLE the event is not consumed and passes on as if the
                // overlay had no listener.
                if (selectionDetector.getState() != SelectionDetector.State.IDLE)
                    return selectionDetector.onTouch(v, event);
                return false;
            }
        };

        setOnTouchListener(touchListener);
        // Leaves the detector IDLE, so selection handling stays off until stopSelection switches
        // it to WAITING or SELECTED.
        hideCursors();
    }

    /**
     * Initializes the selection listener, which gets called when the user performs operations related
     * to adding a new annotation
     */
    public final void initSelectionListener() {
        selectionListener = new SelectionListener() {

            private void updateWorkingAnnotation() {
                // Wraps the working annotation for the page with the factory's current style, and
                // the result replaces the field.
                workingAnnotation = selectionHelper.getAnnotationFactory().decorate(workingAnnotation,
                        selectionHelper.getPage(), selectionHelper.getAnnotationFactory().getCurrentStyle());

                if (workingAnnotation.isInstance(HighlightAnnotation.class)) {
                    HighlightAnnotation annotation = workingAnnotation.findAnnotation(HighlightAnnotation.class);
                    // Highlight rects are also stored as fractions of the display bounds; with
                    // bounds 1000 wide, a left edge at 250 becomes 0.25.
                    annotation.setNormalizedRects(GeometryUtils.normalize(displayContext.getBounds(), annotation.getRects()));
                }
                workingAnnotation.setWorking(true);
            }

            @Override
            public void onSelectionChanged(Selection selection) {
                createWorkingAnnotation(selection);

                // An annotation that already is or wraps an AnnotationDecorator is not decorated
                // again; createWorkingAnnotation has already moved its selection.
                if (!workingAnnotation.isInstance(AnnotationDecorator.class)) {
                    updateWorkingAnnotation();
                }

                // While a selection changes, cursors that are showing follow it and hidden ones
                // stay hidden.
                if (cursorManager.isShowingCursors()) {
                    cursorManager.showCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage(), displayContext);
                } else {
                    cursorManager.hideCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage());
                }
                invalidate();
            }

            @Override
            public void onSelectionEnded(Selection selection) {
                createWorkingAnnotation(selection);

                if (!workingAnnotation.isInstance(AnnotationDecorator.class)) {
                    updateWorkingAnnotation();
                }

                // The end of a selection always shows the cursors and reports the working
                // annotation to the selection helper.
                cursorManager.showCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage(), displayContext);
                cursorManager.refreshCursors();

                selectionHelper.onAnnotationSelected(workingAnnotation);
                invalidate();
            }

            @Override
            public void onStateChanged(List<SelectionDetector.State> states, SelectionDetector.State newState) {
            }
        };
    }

    private void createWorkingAnnotation(Selection selection) {
        // The first selection creates a TextAnnotation; later ones keep the same object, decorated
        // or not, and update its selection.
        if (workingAnnotation == null) {
            workingAnnotation = new TextAnnotation(selection, displayContext, selectionHelper.getPage());

            // User id, ref id and path are what the store writes and loadAnnotations matches; the
            // page path is kept as reference.
            workingAnnotation.setUserId(userId);
            workingAnnotation.setRefId(refId);
            workingAnnotation.setPath(path);
            workingAnnotation.setReference(pagePath);
        } else {
            workingAnnotation.setSelection(selection, displayContext);
        }

        workingAnnotation.setWorking(true);
    }

    public SelectionDetector getSelectionDetector() {
        return selectionDetector;
    }

    public void updateAnnotations(boolean refresh) {
        // The pass works on a snapshot, so a change to displayContext during the pass can be
        // detected at its end.
        DisplayContext updated = displayContext.snapshot();

        // A snapshot with no width or height ends the pass at once and leaves readiness as it was;
        // a null snapshot skips this check.
        if (updated != null && (updated.getWidth() <= 0 || updated.getHeight() <= 0))
            return;

        boolean positionsOk = true;

        for (Annotation annotation : annotations) {
            if (annotation instanceof MarkupAnnotation) {
                MarkupAnnotation annt = (MarkupAnnotation) annotation;
                annt.setDisplayContext(updated);
                annt.setPage(selectionHelper.getPage());
            }

            // An annotation passes when isValidFor(false) holds and it is not a markup annotation
            // without rects.
            if (annotation.isValidFor(false) && isRemovable(annotation))
                continue;

            // In refresh mode failures are collected and the loop goes on; otherwise the first
            // failure stops the pass.
            if (refresh)
                pendingAnnotations.add(annotation);
            else {
                positionsOk = false;
                break;
            }
        }

        // Hides everything pending, including annotations parked by earlier passes; they leave the
        // drawn and removed lists but stay pending.
        for (Annotation annotation : pendingAnnotations)
            hideAnnotation(annotation);

        if (workingAnnotation != null) {
            workingAnnotation.setDisplayContext(updated);
            workingAnnotation.isValidFor(false);

            // Carets are shown again only from the main thread, only while showCarets is set, and
            // only when every annotation was placed.
            if (isMainThread() && showCarets && positionsOk)
                setShowCarets(true);
        }

        // An unplaced annotation ends the pass without setting annotationsReady, and
        // requestCursorUpdate then reruns the pass in refresh mode with a fresh context.
        if (!positionsOk) {
            requestCursorUpdate();
            return;
        }

        if (!displayContext.snapshot().equals(updated))
            updateAnnotations(refresh); // the display context changed meanwhile, update again

        annotationsReady = true;

        // Redraws after 50 ms; the post form of invalidate works from any thread.
        postInvalidateDelayed(50);
    }

    private boolean isRemovable(Annotation annotation) {
        // False only for a markup annotation whose rects are null.
        return !((annotation instanceof MarkupAnnotation) && ((MarkupAnnotation) annotation).getRects() == null);
    }

    private void requestCursorUpdate() {
        selectionHelper.requestDisplayContext(displayContext, new DisplayContextCallback() {
            @Override
            public void onDisplayContextReady(DisplayContext updated) {
                // Refresh mode is used here, so annotations that still cannot be placed are parked
                // instead of triggering another request.
                updateAnnotations(true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new context is built from the parent on every size change, carrying over the zoom and
        // orientation of the previous one.
        DisplayContext updated = selectionHelper.getDisplayContextFactory().create((View) getParent());

        if (displayContext != null) {
            updated.setZoom(displayContext.getZoom());
            updated.setOrientation(displayContext.getOrientation());
        }

        updated.setOffsetX(0);
        updated.setOffsetY(0);

        displayContext = updated;

        // Before annotations are ready the load callback does the placing, so nothing is
        // repositioned here.
        if (annotationsReady)
            updateAnnotations(false);
    }

    public boolean isReady() {
        return annotationsReady;
    }

    public DisplayContext getDisplayContext() {
        return displayContext;
    }

    public SelectionDetector getGestureDetector() {
        return selectionDetector;
    }

    /**
     * A cursor has been moved: the selection is expanded to the cursors' positions.
     */
    @Override
    public void onCursorMoved(SimpleCursorManager manager) {
        // The cursor positions go to the detector, which is put into EXPANDING before the helper
        // recomputes the selection from the display context.
        selectionDetector.setCursorPositions(cursorManager.getCursorPositions());
        selectionDetector.setState(SelectionDetector.State.EXPANDING);

        selectionHelper.updateSelection(displayContext);
    }

    @Override
    public void onCursorReleased(SimpleCursorManager manager) {
        // Releasing a cursor leaves the selection in SELECTED.
        selectionDetector.setState(SelectionDetector.State.SELECTED);
    }

    public void startSelection() {
        // Clears any selection and restores hidden annotations before readiness is reset, which
        // stops onDraw and refreshOverlay until annotations are placed again.
        refreshOverlay();

        annotationsReady = false;

        selectionHelper.detach();

        // Deletion events no longer reach this overlay; attachDisplayContext registers the
        // listener again.
        DispatchListenersManager.getInstance().removeListener(AnnotationDeletedListener.class, deletedListener);
    }

    public void setShowCarets(boolean showCarets) {
        this.showCarets = showCarets;
        if (this.showCarets) {
            cursorManager.showCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage(), displayContext);
        } else {
            cursorManager.hideCursors(workingAnnotation, ((ViewGroup) getParent()), selectionHelper.getPage());
        }
    }

    public void stopSelection() {
        // Without a selection the detector waits for a new one and the carets are hidden; with one
        // it stays SELECTED and the carets are shown.
        if (selectionDetector.getSelection() == null) {
            selectionDetector.setState(SelectionDetector.State.WAITING);
            setShowCarets(false);
        } else {
            selectionDetector.setState(SelectionDetector.State.SELECTED);
            setShowCarets(true);

        }

        selectionActive = true;
    }

    public void hideCursors() {
        // Turns touch forwarding off, since the touch listener forwards only while the detector is
        // not IDLE.
        selectionDetector.setState(SelectionDetector.State.IDLE);
        selectionActive = false;
    }

    public void showCursors() {
        cursorManager.show();
    }

    public void hideCarets() {
        cursorManager.hide();
    }

    public MarkupAnnotation getWorkingAnnotation() {
        return workingAnnotation;
    }

    public void setWorkingAnnotation(MarkupAnnotation workingAnnotation) {
        this.workingAnnotation = workingAnnotation;

        // A null working annotation is stored as it is; a non-null one is marked working.
        if (this.workingAnnotation != null) {
            this.workingAnnotation.setWorking(true);
        }
    }

    public MarkupAnnotation findAnnotationAt(Point position, int horizontalMargin, int verticalMargin) {
        // One rect is reused for every widened copy.
        RectF copy = new RectF();

        for (Annotation annt : annotations) {
            if (!(annt instanceof MarkupAnnotation))
                continue;

            MarkupAnnotation annotation = (MarkupAnnotation) annt;

            RectF[] rects = annotation.getRects();

            if (rects == null)
                continue;

            // Each rect is widened by the margins on both sides, so rect (10, 10, 50, 20) with
            // margins 5 and 5 becomes (5, 5, 55, 25) and point (52, 22) hits. The first annotation
            // in list order that hits is returned.
            for (RectF r : rects) {
                copy.left = r.left - horizontalMargin;
                copy.top = r.top - verticalMargin;
                copy.right = r.right + horizontalMargin;
                copy.bottom = r.bottom + verticalMargin;

                if (copy.contains(position.x, position.y))
                    return annotation;
            }
        }
        return null;
    }

    public void release() {
        selectionHelper.dismiss();

        if (annotationsReady)
            selectionDetector.cancel();

    }

    public void removeAnnotation(MarkupAnnotation annotation) {
        annotations.remove(annotation);

        // hideAnnotation runs before the add because it also removes the annotation from
        // removedAnnotations; a null or already removed annotation is not added.
        if (!removedAnnotations.contains(annotation) && annotation != null) {
            hideAnnotation(annotation);
            removedAnnotations.add(annotation);
        }

    }

    public void restoreRemovedAnnotations() {
        restoreAnnotations(true);
    }

    public void restoreAnnotations(boolean drawAnnotations) {
        // Skips nulls and duplicates, then empties removedAnnotations, so each removed annotation
        // comes back at most once.
        for (Annotation annotation : removedAnnotations) {
            if (annotation != null && !annotations.contains(annotation))
                annotations.add(annotation);
        }

        removedAnnotations.clear();

        if (drawAnnotations)
            updateAnnotations(false);
    }

    public void hideAnnotation(Annotation annotation) {
        if (annotation == null)
            return;

        // Drops the annotation from both the drawn and the removed lists, so restoreAnnotations
        // will not bring it back.
        annotations.remove(annotation);
        removeFromRemoved(annotation);
    }

    /**
     * Remove the specified annotation from the removed annotations
     *
     * @param annotation The annotation
     */
    private void removeFromRemoved(Annotation annotation) {
        // Get the annotation directly
        if (!removedAnnotations.remove(annotation)) {
            // If above fails, look it up by the id of its root
            removedAnnotations.remove(findRemovedByRootId(annotation.getRoot().getId()));
        }
    }

    private Annotation findRemovedByRootId(final String rootId) {
        return CollectionsUtils.find(removedAnnotations, new CollectionsUtils.Predicate() {
            @Override
            public boolean apply(Object o) {

                return matchesRootId((Annotation) o);
            }

            public boolean matchesRootId(Annotation annt) {
                return annt.getRoot().getId().equals(rootId);
            }
        });
    }

    public boolean isMainThread() {
        // Compares the main looper with this thread's; a thread without a looper gets null from
        // myLooper and so counts as not main.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
