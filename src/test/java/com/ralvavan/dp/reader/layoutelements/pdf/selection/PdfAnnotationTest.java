package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertEquals;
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
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation2;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.CrossOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.TextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.HighlightTool;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Text annotations on a PDF page made here (page 0: "Hello annotated world", page 1: no text),
 * through the overlay and the action mode as the player joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationTest {

    private static final PointF HELLO = new PointF(0.12f, 0.37f);
    private static final PointF ANNOTATED = new PointF(0.45f, 0.37f);
    private static final PointF WORLD = new PointF(0.6f, 0.37f);

    private AnnotationHostActivity host;

    private String pdf;

    @Before
    public void setUp() throws Exception {
        AnnotationStoreProvider.instance = null;
        SelectionHelper.annotationStore = null;
        host = Robolectric.buildActivity(AnnotationHostActivity.class).setup().get();

        PDFBoxResourceLoader.init(host);
        File file = new File(host.getFilesDir(), "two-pages.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(20, 60);
                content.showText("Hello annotated world");
                content.endText();
            }
            document.addPage(new PDPage(new PDRectangle(200, 100)));
            document.save(file);
        }
        pdf = file.getPath();
    }

    @Test
    public void colourIsLoadedFromTheStoreWhenThePageIsReopened() throws Exception {
        select(open(0), HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_pink);
        assertNull(host.actionMode);

        host.closePage();
        MarkupAnnotation highlight = open(0).findAnnotationAt(at(HELLO), 0, 0);

        assertEquals(HighlightTool.PINK, ((HighlightAnnotation) highlight).getPaint().getPaint().getColor());
        assertEquals("Hello annotated", highlight.getSelectedText());
    }

    @Test
    public void underlineAndCrossOutAreSavedAndLoaded() throws Exception {
        AnnotationOverlay overlay = open(0);
        select(overlay, HELLO, HELLO);
        click(R.id.pdf_selection_action_bar_underline);
        select(overlay, WORLD, WORLD);
        click(R.id.pdf_selection_action_bar_cross_out);

        host.closePage();
        overlay = open(0);
        assertTrue(overlay.findAnnotationAt(at(HELLO), 0, 0) instanceof UnderlineAnnotation);
        assertTrue(overlay.findAnnotationAt(at(WORLD), 0, 0) instanceof CrossOutAnnotation);
    }

    @Test
    public void noteDialogSaveStoresTitleAndNote() throws Exception {
        select(open(0), HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_add_note);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = dialog.findViewById(R.id.afdpreaderengine_annotations_dialog_titleEditText);
        assertEquals("", title.getText().toString());
        title.setText("Greeting");
        ((EditText) dialog.findViewById(R.id.afdpreaderengine_annotations_dialog_noteEditText)).setText("Says hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Annotation2 row = rows().get(0);
        assertEquals("Greeting", row.getTitle());
        assertEquals("Says hello", row.getNote());
        assertEquals("user", row.getUserId());
    }

    @Test
    public void deleteMarksTheRowDeletedAndTheOverlayDropsIt() throws Exception {
        final AnnotationOverlay overlay = open(0);
        select(overlay, HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_yellow);
        waitFor(() -> overlay.findAnnotationAt(at(HELLO), 0, 0) != null);

        assertTrue(host.helper.selectAnnotationAt(at(HELLO)));
        click(R.id.pdf_selection_action_bar_delete);

        waitFor(() -> rows().get(0).isDeleted());
        waitFor(() -> host.actionMode == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay.findAnnotationAt(at(HELLO), 0, 0));
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() throws Exception {
        select(open(0), HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_copy);

        ClipboardManager clipboard = host.getSystemService(ClipboardManager.class);
        assertEquals("Hello annotated", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void selectionWithoutTextIsNotSaved() throws Exception {
        select(open(1), HELLO, ANNOTATED);
        click(R.id.pdf_selection_action_bar_color_blue);

        assertTrue(rows().isEmpty());
    }

    @Test
    public void mapperRoundTripKeepsEachSelectionModeAndCutsTheTextTo250() {
        AnnotationRepository repository = AnnotationStoreProvider.getInstance(host).createAnnotationRepository();
        SelectionModel page = new SelectionModel(host, pdf, 0);
        HighlightTool tool = new HighlightTool();
        HighlightPaint green = tool.getStyle();
        green.getPaint().setColor(HighlightTool.GREEN);
        String text = new String(new char[300]).replace('\0', 'x');

        for (int mode = 0; mode < 3; mode++) {
            TextAnnotation base = new TextAnnotation(new Selection(text, null,
                    new PointF[] { new PointF(0.1f, 0.2f), new PointF(0.3f, 0.4f) }), null, page);
            base.setUserId("user");
            base.setPath("0/0/0");
            Annotation2 annotation = mode == 0 ? new HighlightAnnotation(base, page, green)
                    : mode == 1 ? new UnderlineAnnotation(base, page, tool.getUnderlineStyle())
                    : new CrossOutAnnotation(base, page, tool.getCrossOutStyle());
            assertTrue(repository.save(annotation));

            Annotation2 loaded = (Annotation2) repository.findOneById(base.getId());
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
        final AnnotationOverlay overlay = open(0);
        select(overlay, HELLO, ANNOTATED);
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

    private AnnotationOverlay open(int pageIndex) throws InterruptedException {
        final AnnotationOverlay overlay = host.openPage(pdf, pageIndex);
        waitFor(overlay::isReady);
        return overlay;
    }

    /**
     * Drags over the text after the player's "select text" action.
     */
    private void select(AnnotationOverlay overlay, PointF from, PointF to) {
        overlay.stopSelection();
        touch(overlay, MotionEvent.ACTION_DOWN, from);
        touch(overlay, MotionEvent.ACTION_MOVE, to);
        touch(overlay, MotionEvent.ACTION_UP, to);
    }

    private void touch(AnnotationOverlay overlay, int action, PointF point) {
        Point at = at(point);
        MotionEvent event = MotionEvent.obtain(0, 0, action, at.x, at.y, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }

    private Point at(PointF point) {
        return new Point((int) (point.x * 400), (int) (point.y * 200));
    }

    private void click(int itemId) {
        assertTrue(host.actionMode.getMenu().performIdentifierAction(itemId, 0));
    }

    @SuppressWarnings("unchecked")
    private List<Annotation2> rows() {
        return AnnotationStoreProvider.getInstance(host).createAnnotationRepository().getAll();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
