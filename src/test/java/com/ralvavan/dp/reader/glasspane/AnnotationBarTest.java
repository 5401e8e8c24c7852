package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPageView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationEntry;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.CrossOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.TextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.HighlightTool;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PlayerFixture;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The annotation bar over the player (PlayerFixture): the reader's stored annotations, listed,
 * searched, tapped and swiped away.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationBarTest extends PlayerFixture {

    @Test
    public void barListsAnnotationsInPageOrderFiltersGoesToThePageAndSwipesOneAway() throws Exception {
        store("0/2/0", annotation(1, "The end", null));
        store("0/0/0", annotation(0, "Hello annotated", "Says hello"));
        store("0/1/0", annotation(2, "Nothing here", null));
        open(pdf, 0);
        ListView list = openBar();
        assertEquals(Arrays.asList("\"Hello annotated\"", "\"Nothing here\"", "\"The end\""), texts(list));

        find(EditText.class).get(0).setText("END");
        waitFor(() -> texts(list).equals(Arrays.asList("\"The end\"")));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("3", find(PdfPageView.class).get(0).getContentDescription());
        AnnotationOverlay overlay = overlay();
        assertNotNull(overlay.findAnnotationAt(at(HELLO), 0, 0));

        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : list.getWidth() * 0.8f, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertNull(overlay.findAnnotationAt(at(HELLO), 0, 0));
        waitFor(() -> rows().size() == 2);
        for (MarkupAnnotation left : rows())
            assertNotEquals("The end", left.getSelectedText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the thumbnail as the app's host does
    public void entriesWithoutAPageAreLeftOutAndTheThumbnailIsPickedByPage() throws Exception {
        File folder = new File(context.getFilesDir(), "issue");
        folder.mkdir();
        Files.write(new File(folder, "document.xml").toPath(), ("<document id='x'><article><layout>"
                + "<spread width='400' height='100' thumbnail='t/1.png;t/2.png'>"
                + "<pdf file='../issue.pdf' page='0' x='0' y='0' width='200' height='100'/>"
                + "<pdf file='../issue.pdf' page='2' x='200' y='0' width='200' height='100'/>"
                + "</spread></layout></article></document>").getBytes());
        new File(folder, "t").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "t/2.png"))) {
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        store("0/3/0", annotation(0, "No such page", null));
        store("0/0/1", annotation(0, "Second page", null));
        open(folder.getPath(), 0);

        ListView list = openBar();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(folder + "/t/2.png", ((AnnotationEntry) list.getAdapter().getItem(0)).getId());
        ImageView preview = list.getChildAt(0).findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
        assertEquals(5, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void typingOnAnEmptyBarShowsTheEmptyList() throws Exception {
        open(pdf, 0);
        ListView list = showBar();

        find(EditText.class).get(0).setText("h");
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void itemViewStylesEachMarkupAndShowsTheNoteOnlyWhenThereIsOne() {
        AnnotationItemView item = new AnnotationItemView(context);
        TextView text = item.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        View noteLayout = item.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);

        MarkupAnnotation highlight = annotation(0, "Hello", "Says hello");
        highlight.setTitle("Greeting");
        item.bind(new AnnotationEntry("", highlight));
        Spanned quote = (Spanned) text.getText();
        assertEquals(0xFF000000 | HighlightTool.DEFAULT, quote.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(View.VISIBLE, noteLayout.getVisibility());
        assertEquals("Greeting: Says hello", ((TextView) item.findViewById(R.id.afdpreaderengine_annotations_item_view_note)).getText().toString());

        item.bind(new AnnotationEntry("", annotation(1, "Hello", null)));
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 1, UnderlineSpan.class).length);
        assertEquals(View.GONE, noteLayout.getVisibility());

        item.bind(new AnnotationEntry("", annotation(2, "Hello", null)));
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 1, StrikethroughSpan.class).length);

        item.bind(new AnnotationEntry("", annotation(0, "", null)));
        assertEquals("", text.getText().toString());
    }

    /**
     * A highlight (0), underline (1) or cross-out (2) of text at HELLO to ANNOTATED on page 1.
     */
    private MarkupAnnotation annotation(int mode, String text, String note) {
        SelectionModel page = new SelectionModel(context, pdf, 0);
        TextAnnotation base = new TextAnnotation(new Selection(text, null, new PointF[] { HELLO, ANNOTATED }), null, page);
        base.setUserId("user");
        base.setRefId("issue");
        base.setNote(note);
        HighlightTool tool = new HighlightTool();
        return mode == 0 ? new HighlightAnnotation(base, page, tool.getStyle())
                : mode == 1 ? new UnderlineAnnotation(base, page, tool.getUnderlineStyle())
                : new CrossOutAnnotation(base, page, tool.getCrossOutStyle());
    }

    @SuppressWarnings("unchecked")
    private void store(String path, MarkupAnnotation annotation) {
        annotation.setPath(path);
        AnnotationStoreProvider.getInstance(context).createAnnotationRepository().save(annotation);
    }

    /**
     * Opens the bar from the action bar once the player has made the document's search index.
     */
    private ListView showBar() throws InterruptedException {
        waitFor(() -> player.getSearchIndex().isIndexed());
        shadowOf(player).clickMenuItem(R.id.reader_menu_annotations);
        return find(ListView.class).get(0);
    }

    /**
     * Opens the bar and waits for its list of stored annotations.
     */
    private ListView openBar() throws InterruptedException {
        ListView list = showBar();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.afdpreaderengine_annotations_item_view_text)).getText().toString());
        return texts;
    }
}
