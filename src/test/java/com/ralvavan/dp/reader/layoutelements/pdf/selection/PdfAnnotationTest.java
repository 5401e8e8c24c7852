package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.CrossOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.TextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.HighlightTool;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.MarkupListener;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.TextSelectionController;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text annotations on the pages of a PDF made here (PlayerFixture), through the player as it joins
 * each page's overlay, the selection and the markup action mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationTest extends PlayerFixture {

    private static final PointF WORLD = new PointF(0.6f, 0.37f);

    @Test
    public void colourIsLoadedFromTheStoreWhenThePageIsReopened() throws Exception {
        open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_pink);
        waitFor(() -> actionMenu() == null);

        MarkupAnnotation highlight = reopen().findAnnotationAt(at(HELLO), 0, 0);

        assertEquals(HighlightTool.PINK, ((HighlightAnnotation) highlight).getPaint().getPaint().getColor());
        assertEquals("Hello annotated", highlight.getSelectedText());
    }

    @Test
    public void underlineAndCrossOutAreSavedAndLoaded() throws Exception {
        open(pdf, 0);
        select(HELLO, HELLO);
        click(R.id.pdf_selection_action_bar_underline);
        select(WORLD, WORLD);
        click(R.id.pdf_selection_action_bar_cross_out);

        AnnotationOverlay overlay = reopen();
        assertTrue(overlay.findAnnotationAt(at(HELLO), 0, 0) instanceof UnderlineAnnotation);
        assertTrue(overlay.findAnnotationAt(at(WORLD), 0, 0) instanceof CrossOutAnnotation);
    }

    @Test
    public void noteDialogSaveStoresTitleAndNote() throws Exception {
        open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_add_note);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = dialog.findViewById(R.id.afdpreaderengine_annotations_dialog_titleEditText);
        assertEquals("", title.getText().toString());
        title.setText("Greeting");
        ((EditText) dialog.findViewById(R.id.afdpreaderengine_annotations_dialog_noteEditText)).setText("Says hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MarkupAnnotation row = rows().get(0);
        assertEquals("Greeting", row.getTitle());
        assertEquals("Says hello", row.getNote());
        assertEquals("user", row.getUserId());
    }

    @Test
    public void deleteMarksTheRowDeletedAndTheOverlayDropsIt() throws Exception {
        final AnnotationOverlay overlay = open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_yellow);
        waitFor(() -> overlay.findAnnotationAt(at(HELLO), 0, 0) != null);

        // A tap on it selects it.
        touch(MotionEvent.ACTION_DOWN, HELLO);
        touch(MotionEvent.ACTION_UP, HELLO);
        click(R.id.pdf_selection_action_bar_delete);
        // Tapped while the delete is being saved.
        click(R.id.pdf_selection_action_bar_underline);

        waitFor(() -> rows().get(0).isDeleted());
        waitFor(() -> actionMenu() == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay.findAnnotationAt(at(HELLO), 0, 0));
    }

    @Test
    public void aModeEndedByBackLetsTheNextSelectionOpenTheModeAgain() throws Exception {
        open(pdf, 0);
        select(HELLO, ANNOTATED);
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
            player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        waitFor(() -> actionMenu() == null);

        select(HELLO, HELLO);
        click(R.id.pdf_selection_action_bar_underline);
        assertTrue(reopen().findAnnotationAt(at(HELLO), 0, 0) instanceof UnderlineAnnotation);
    }

    @Test
    public void theModeEndReportsTheLastSelectedAnnotationAndNewOnesCompareWithoutIds() throws Exception {
        open(pdf, 0);
        List<Object> deselected = new ArrayList<>();
        TextSelectionController controller = new TextSelectionController((MarkupListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { MarkupListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onAnnotationDeselected"))
                        deselected.add(args[0]);
                    return null;
                }),
                player, null, null);
        SelectionModel page = new SelectionModel(context, pdf, 0);
        MarkupAnnotation second = new TextAnnotation(page.select(ANNOTATED, ANNOTATED), null, page);

        controller.selectAnnotation(new TextAnnotation(page.select(HELLO, HELLO), null, page));
        controller.selectAnnotation(second);
        controller.stopActionMode();
        assertEquals(Arrays.asList(second), deselected);
        assertFalse(new HighlightAnnotation(null, page, null).isInstance(UnderlineAnnotation.class));
    }

    @Test
    public void anAnnotationSetAsideByARefreshPassComesBackWhenTheOverlayIsRefreshed() throws Exception {
        final AnnotationOverlay overlay = open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_green);
        waitFor(() -> overlay.findAnnotationAt(at(HELLO), 0, 0) != null);
        MarkupAnnotation annotation = overlay.findAnnotationAt(at(HELLO), 0, 0);
        Selection selection = annotation.getSelection();

        annotation.setNormalizedRects(null); // not positioned for one pass
        overlay.updateAnnotations(true);
        assertNull(overlay.findAnnotationAt(at(HELLO), 0, 0));
        annotation.setSelection(selection, overlay.getDisplayContext());
        overlay.refreshOverlay();
        assertSame(annotation, overlay.findAnnotationAt(at(HELLO), 0, 0));
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() throws Exception {
        open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_copy);

        ClipboardManager clipboard = player.getSystemService(ClipboardManager.class);
        assertEquals("Hello annotated", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void selectionWithoutTextIsNotSaved() throws Exception {
        open(pdf, 1);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_blue);

        assertTrue(rows().isEmpty());
    }

    @Test
    public void mapperRoundTripKeepsEachSelectionModeAndCutsTheTextTo250() {
        AnnotationRepository repository = AnnotationStoreProvider.getInstance(context).createAnnotationRepository();
        SelectionModel page = new SelectionModel(context, pdf, 0);
        HighlightTool tool = new HighlightTool();
        HighlightPaint green = tool.getStyle();
        green.getPaint().setColor(HighlightTool.GREEN);
        String text = new String(new char[300]).replace('\0', 'x');

        for (int mode = 0; mode < 3; mode++) {
            TextAnnotation base = new TextAnnotation(new Selection(text, null,
                    new PointF[] { new PointF(0.1f, 0.2f), new PointF(0.3f, 0.4f) }), null, page);
            base.setUserId("user");
            base.setPath("0/0/0");
            MarkupAnnotation annotation = mode == 0 ? new HighlightAnnotation(base, page, green)
                    : mode == 1 ? new UnderlineAnnotation(base, page, tool.getUnderlineStyle())
                    : new CrossOutAnnotation(base, page, tool.getCrossOutStyle());
            assertTrue(repository.save(annotation));

            MarkupAnnotation loaded = (MarkupAnnotation) repository.findOneById(base.getId());
            assertEquals(annotation.getClass(), loaded.getClass());
            assertEquals(text.substring(0, 250), loaded.getSelectedText());
            assertEquals(0.3f, loaded.getRatios()[1].x, 1e-6);
            assertEquals("0/0/0", loaded.getPath());
            assertEquals("user", loaded.getUserId());
            if (mode == 0)
                assertEquals(HighlightTool.GREEN, ((HighlightAnnotation) loaded).getPaint().getPaint().getColor());
        }
    }

    @Test
    public void hitTestWidensRectsByTheMarginsAndRemovedAnnotationsComeBack() throws Exception {
        final AnnotationOverlay overlay = open(pdf, 0);
        select(HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_green);
        waitFor(() -> overlay.findAnnotationAt(at(HELLO), 0, 0) != null);

        MarkupAnnotation annotation = overlay.findAnnotationAt(at(HELLO), 0, 0);
        RectF rect = annotation.getRects()[0];
        Point beside = new Point((int) Math.ceil(rect.right) + 3, (int) rect.centerY());
        assertNull(overlay.findAnnotationAt(beside, 0, 0));
        assertSame(annotation, overlay.findAnnotationAt(beside, 4, 0));

        overlay.removeAnnotation(annotation);
        assertNull(overlay.findAnnotationAt(at(HELLO), 0, 0));
        overlay.restoreRemovedAnnotations();
        assertSame(annotation, overlay.findAnnotationAt(at(HELLO), 0, 0));
    }

    /**
     * Leaves the page and comes back to it.
     */
    private AnnotationOverlay reopen() throws InterruptedException {
        readerView().goToLocation(new PagePositionLocation(0, 2, 0), false);
        readerView().goToLocation(new PagePositionLocation(0, 0, 0), false);
        return overlay();
    }

    /**
     * Drags over the text after the action bar's "Select text".
     */
    private void select(PointF from, PointF to) {
        shadowOf(player).clickMenuItem(R.id.reader_menu_select_text);
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /**
     * The markup action mode's menu, null once the mode has ended.
     */
    private Menu actionMenu() {
        for (ActionBarContextView bar : find(ActionBarContextView.class))
            if (bar.getAnimatedVisibility() == View.VISIBLE)
                return find(bar, ActionMenuView.class).get(0).getMenu();
        return null;
    }

    private void click(int itemId) {
        assertTrue(actionMenu().performIdentifierAction(itemId, 0));
    }
}
