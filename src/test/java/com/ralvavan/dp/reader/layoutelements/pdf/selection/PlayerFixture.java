package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The player (ReaderActivity) for user "user" and issue "issue" on a PDF made here: page 1 says
 * "Hello annotated world", page 2 has no text, page 3 says "The end". Each test starts with an
 * empty annotation store.
 */
public abstract class PlayerFixture {

    protected static final PointF HELLO = new PointF(0.12f, 0.37f);
    protected static final PointF ANNOTATED = new PointF(0.45f, 0.37f);

    protected final Context context = RuntimeEnvironment.getApplication();

    protected ReaderActivity player;

    protected String pdf;

    @Before
    public void writePdf() throws Exception {
        AnnotationStoreProvider.instance = null;
        SelectionHelper.annotationStore = null;
        PDFBoxResourceLoader.init(context);
        File file = new File(context.getFilesDir(), "issue.pdf");
        try (PDDocument document = new PDDocument()) {
            for (String text : new String[] { "Hello annotated world", null, "The end" }) {
                PDPage page = new PDPage(new PDRectangle(200, 100));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    if (text != null) {
                        content.beginText();
                        content.setFont(PDType1Font.HELVETICA, 12);
                        content.newLineAtOffset(20, 60);
                        content.showText(text);
                        content.endText();
                    }
                }
            }
            document.save(file);
        }
        pdf = file.getPath();
    }

    /**
     * Opens the player on a document at a spread and waits for the page's annotations.
     */
    protected AnnotationOverlay open(String documentPath, int spread) throws InterruptedException {
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("documentPath", documentPath)
                .putExtra("readerLocation", "readerLocation://0/0/" + spread + "/0")
                .putExtra("userId", "user").putExtra("issueId", "issue");
        player = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        return overlay();
    }

    /**
     * The shown page's annotation overlay, once it has loaded the page's annotations.
     */
    protected AnnotationOverlay overlay() throws InterruptedException {
        waitFor(() -> !find(AnnotationOverlay.class).isEmpty() && find(AnnotationOverlay.class).get(0).isReady());
        return find(AnnotationOverlay.class).get(0);
    }

    protected ReaderView readerView() {
        return find(ReaderView.class).get(0);
    }

    protected <V> List<V> find(Class<V> type) {
        return find(player.getWindow().getDecorView(), type);
    }

    protected static <V> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * A touch on the shown page at a point given as fractions of its size, as the reader view gets it.
     */
    protected void touch(int action, PointF point) {
        View page = find(AnnotationOverlay.class).get(0);
        int[] at = new int[2];
        int[] origin = new int[2];
        page.getLocationOnScreen(at);
        readerView().getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + point.x * page.getWidth(), at[1] + point.y * page.getHeight(), 0);
        event.offsetLocation(-origin[0], -origin[1]);
        readerView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A point of the shown page given as fractions of its size.
     */
    protected Point at(PointF point) {
        View page = find(AnnotationOverlay.class).get(0);
        return new Point((int) (point.x * page.getWidth()), (int) (point.y * page.getHeight()));
    }

    @SuppressWarnings("unchecked")
    protected List<MarkupAnnotation> rows() {
        return AnnotationStoreProvider.getInstance(context).createAnnotationRepository().getAll();
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
