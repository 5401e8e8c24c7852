/*
 * Drives the contextual action bar for one selected markup annotation. selectAnnotation sets
 * currentAnnotation and starts the support action mode once. Menu clicks then route to underline,
 * cross-out, copy, note, colour or delete: these swap currentAnnotation for a new wrapper built on
 * its base annotation, or save it through the AnnotationSaver. Listener events raised here are
 * forwarded to the MarkupListener given to the constructor, and onAnnotationUpdated is passed on
 * only while a mode is active. The editing methods dereference currentAnnotation, so an annotation
 * must be selected before they run.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.markup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.CrossOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationDatabase;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationSaver;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHost;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

public class TextSelectionController implements MarkupActionModeCallback, MarkupListener {

    /**
     * Non-null only between selectAnnotation starting a mode and that mode ending.
     * onAnnotationUpdated uses it as the test for whether a mode is showing.
     */
    private ActionMode actionMode;

    /**
     * Used two ways: save returns its result directly for notes, and saveAsync reports through a
     * callback for deletes.
     */
    private AnnotationSaver annotationRepository;

    private SelectionModel selectionModel;
    private SelectionHost selectionHost;

    /**
     * May be replaced by a different wrapper, such as an underline, cross-out or highlight, around
     * the same base annotation.
     */
    private MarkupAnnotation currentAnnotation;

    /**
     * One tool per controller, so every highlight wrapper built here receives the same
     * current-style instance.
     */
    private HighlightTool markupTools;

    private MarkupListener listener;

    public TextSelectionController(MarkupListener listener,
                                   SelectionHost selectionHost,
                                   SelectionModel selectionModel,
                                   AnnotationSaver annotationRepository) {
        this.selectionHost = selectionHost;
        this.selectionModel = selectionModel;
        this.annotationRepository = annotationRepository;
        this.listener = listener;

        markupTools = new HighlightTool();
    }

    /**
     * Requires a started actionMode, since it is dereferenced here. The icon alpha of 77 out of
     * 255 leaves it about 30% opaque to show the item as disabled.
     */
    private void updateDeleteAction(boolean canDelete) {
        if (actionMode.getMenu() != null) {
            MenuItem actionItem = actionMode.getMenu().findItem(R.id.pdf_selection_action_bar_delete);

            if (canDelete) {
                actionItem.setEnabled(true);
                actionItem.getIcon().setAlpha(255);
            } else {
                actionItem.setEnabled(false);
                actionItem.getIcon().setAlpha(77);
            }
        }
    }

    public void selectAnnotation(Annotation annotation) {
        // Reselecting the same annotation does nothing. Null, or anything that is not a
        // MarkupAnnotation, is ignored.
        if (annotation != null && annotation.equals(currentAnnotation)) {
            return;
        } else if (annotation instanceof MarkupAnnotation) {

            currentAnnotation = (MarkupAnnotation) annotation;

            // Only the first selection starts the mode and sets its tag.
            if (actionMode == null) {
                // startSupportActionMode calls back into onCreateActionMode, which inflates the
                // menu this controller later looks items up in.
                actionMode = selectionHost.getActivity().startSupportActionMode(this);
                actionMode.setTitleOptionalHint(true);
                actionMode.setTag(currentAnnotation);
            }
            // The delete item is enabled only when hasContent finds a non-empty base id on the new
            // selection.
            updateDeleteAction(hasContent());
        }
    }

    /**
     * Both fields are reset here as well, so the controller is idle after this call whether or not
     * onDestroyActionMode has already run.
     */
    public void stopActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = null;
        currentAnnotation = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.pdf_text_selection_contextual_menu, menu);

        // Returning true lets the mode start with the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The current action mode needs no update
        if (mode != null && mode.equals(actionMode)) {
            return false;
        }
        return true;
    }

    protected void showNoteDialog() {
        LayoutInflater inflater = selectionHost.getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.afdpreaderengine_annotations_dialog_note, null);

        final EditText titleEditText = (EditText) dialogView.findViewById(R.id.afdpreaderengine_annotations_dialog_titleEditText);
        final EditText noteEditText = (EditText) dialogView.findViewById(R.id.afdpreaderengine_annotations_dialog_noteEditText);

        // The fields are prefilled with the annotation's existing title and note, so Save rewrites
        // both values rather than appending to them.
        if (currentAnnotation.getTitle() != null) {
            titleEditText.setText(currentAnnotation.getTitle());
        }

        if (currentAnnotation.getNote() != null) {
            noteEditText.setText(currentAnnotation.getNote());
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(selectionHost.getActivity());
        builder.setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    // The click reads currentAnnotation when it fires, not when the dialog opened.
                    // Both texts are written before commitNote stamps and saves the annotation.
                    public void onClick(DialogInterface dialog, int id) {
                        // Save the note and title
                        if (titleEditText.getText() != null) {
                            currentAnnotation.setTitle(titleEditText.getText().toString());
                        }
                        if (noteEditText.getText() != null) {
                            currentAnnotation.setNote(noteEditText.getText().toString());
                        }

                        commitNote();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // These checks are independent, but the ids differ, so at most one branch runs. Returning
        // true marks every click as handled. After a delete, nothing is selected until the mode
        // ends.
        if (currentAnnotation == null)
            return true;
        if (item.getItemId() == R.id.pdf_selection_action_bar_underline) {
            underlineSelection();
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_cross_out) {
            crossOutSelection();
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_copy) {
            copySelection();
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_add_note) {
            showNoteDialog();
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_color_blue) {
            applyColor(MarkupListener.HighlightColor.BLUE);
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_color_green) {
            applyColor(MarkupListener.HighlightColor.GREEN);
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_color_pink) {
            applyColor(MarkupListener.HighlightColor.PINK);
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_color_yellow) {
            applyColor(MarkupListener.HighlightColor.YELLOW);
        }
        if (item.getItemId() == R.id.pdf_selection_action_bar_delete) {
            deleteAnnotation();
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // A mode ended by the system (Back) leaves the controller as stopActionMode does. The
        // annotation current when the mode ends is reported, null after a delete.
        MarkupAnnotation annotation = currentAnnotation;
        actionMode = null;
        currentAnnotation = null;
        // Goes through this class's onAnnotationDeselected, which hands the annotation to the
        // listener.
        deselectAnnotation(annotation);
    }

    public void underlineSelection() {
        // Update the current underline.
        if (!currentAnnotation.isInstance(UnderlineAnnotation.class)) {
            // The new wrapper is built on getBaseAnnotation(), not on currentAnnotation. Nothing
            // is saved here; the listener is only told to dismiss.
            currentAnnotation = new UnderlineAnnotation(currentAnnotation.getBaseAnnotation(), selectionModel, markupTools.getUnderlineStyle());
        }
        listener.onDismissed();
    }

    public void crossOutSelection() {
        // Update the current strikeout.
        if (!currentAnnotation.isInstance(CrossOutAnnotation.class)) {
            // Same pattern as underlineSelection: a wrapper built on the base annotation with the
            // shared cross-out style, and nothing saved.
            currentAnnotation = new CrossOutAnnotation(currentAnnotation.getBaseAnnotation(), selectionModel, markupTools.getCrossOutStyle());
        }
        listener.onDismissed();
    }

    public void copySelection() {
        // Copy the current selection.
        selectionModel.copyToClipboard(selectionHost.getContext(), currentAnnotation.getSelection());

        // Copying does not change the annotation; the listener gets onCleared instead of
        // onDismissed.
        listener.onCleared();
    }

    public void applyColorValue(int color) {
        // Update the current highlight.
        if (!currentAnnotation.isInstance(HighlightAnnotation.class)) {
            // A new highlight wrapper receives getCurrentStyle(), the tool's one shared
            // HighlightPaint, not a fresh one from getStyle.
            currentAnnotation = new HighlightAnnotation(currentAnnotation.getBaseAnnotation(), selectionModel, markupTools.getCurrentStyle());
        }
        // The colour is written onto the Paint reached through the highlight layer. For example,
        // applyColor(PINK) sets argb(140, 255, 160, 230) there.
        currentAnnotation.findAnnotation(HighlightAnnotation.class).getHighlightPaint().getPaint().setColor(color);

        listener.onDismissed();
    }

    public void applyColor(HighlightColor color) {
        // Switching on a null enum throws NullPointerException. Any value without a case, such as
        // DEFAULT or NONE, falls to HighlightTool.DEFAULT, which is blue.
        switch (color) {
            case BLUE:
                applyColorValue(HighlightTool.BLUE);
                break;
            case GREEN:
                applyColorValue(HighlightTool.GREEN);
                break;
            case PINK:
                applyColorValue(HighlightTool.PINK);
                break;
            case YELLOW:
                applyColorValue(HighlightTool.YELLOW);
                break;
            default:
                applyColorValue(HighlightTool.DEFAULT);
                break;
        }
    }

    public void deselectAnnotation(MarkupAnnotation annotation) {
        onAnnotationDeselected(annotation);
    }

    public void deleteAnnotation() {
        final MarkupAnnotation annotation = currentAnnotation;
        // Does nothing when no annotation is selected or its base id is null or empty.
        if (hasContent()) {
            // Cleared before the save starts, so later menu clicks see no selection and return
            // early.
            currentAnnotation = null;
            annotation.setModificationDate(System.currentTimeMillis());
            annotation.setDeleted(true);

            // The deleted flag and timestamp set above are saved here. Removal is reported only
            // when the save succeeds.
            annotationRepository.saveAsync(annotation.getBaseAnnotation(), new AnnotationDatabase.Callback<Boolean>() {
                @Override
                public void accept(Boolean saved) {
                    if (saved) {
                        // The listener receives the annotation that was current at delete time,
                        // not the base annotation that was saved.
                        onAnnotationRemoved(annotation);
                    }
                }
            });
        }
    }

    public void commitNote() {
        // Safe to call with no selection. The timestamp is in milliseconds since the epoch, as
        // elsewhere in this class.
        if (currentAnnotation != null) {
            currentAnnotation.setModificationDate(System.currentTimeMillis());
            persistAnnotation(currentAnnotation);
        }

    }

    public void onAnnotationUpdated(Annotation annotation, Boolean isOnDb) {
        // Updates that arrive while no mode is active are dropped rather than forwarded. isOnDb is
        // unboxed for updateDeleteAction, so it must not be null here.
        if (actionMode != null) {
            updateDeleteAction(isOnDb);
            listener.onAnnotationUpdated(annotation, isOnDb);
        }
    }

    public void onCleared() {
        listener.onCleared();
    }

    public void onDismissed() {
        listener.onDismissed();
    }

    public void onAnnotationRemoved(Annotation annotation) {
        listener.onAnnotationRemoved(annotation);
    }

    public void onAnnotationDeselected(Annotation annotation) {
        listener.onAnnotationDeselected(annotation);
    }

    public boolean hasContent() {
        // True only when an annotation is selected and its base id is non-empty. A null or empty
        // id gives false.
        return currentAnnotation != null && !TextUtils.isEmpty(currentAnnotation.getBaseAnnotation().getId());
    }

    public MarkupAnnotation getCurrentAnnotation() {
        return currentAnnotation;
    }

    public MarkupTool getMarkupTools() {
        // Exposed only as the MarkupTool interface, so callers cannot reach the shared style
        // getters.
        return markupTools;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void persistAnnotation(MarkupAnnotation annotation) {
        // The whole annotation is passed to save, whereas deleteAnnotation saves only the base
        // annotation.
        boolean onDb = annotationRepository.save(annotation);
        // Through this object's onAnnotationUpdated, so a save refreshes the delete item too.
        onAnnotationUpdated(annotation, onDb);
    }
}
