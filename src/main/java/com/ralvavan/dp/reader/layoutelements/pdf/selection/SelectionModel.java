/*
 * Extracts one PDF page's text and per-character boxes, and turns two page points into a selection
 * aligned to whole words. The first select call loads the page through a pdfbox text stripper. Its
 * callbacks append each character with its box, and each word or line separator with no box, so
 * text and boxes stay the same length and share indexes. select then finds the glyphs nearest the
 * two points, widens the range to whole words and merges the boxes into one rect per line.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a PDF file: its text with the box of each glyph, as fractions of the page's width
 * and height. The text is read with pdfbox-android on first use, from the file that
 * PdfTileManager keeps open.
 */
public class SelectionModel {

    private final File pdfFile;

    private final int pageIndex;

    /**
     * Null until load runs; afterwards it is non-null even if reading failed, which is what keeps
     * load from trying again.
     */
    private StringBuilder text;

    /**
     * One box per character of text; null for the spaces and line breaks the stripper adds.
     */
    private List<RectF> boxes;

    /**
     * @param pageIndex index of the page in the file, from 0
     */
    public SelectionModel(Context context, String pdfPath, int pageIndex) {
        this.pdfFile = new File(pdfPath);
        this.pageIndex = pageIndex;
    }

    public File getPdfFile() {
        return pdfFile;
    }

    /**
     * The whole words from the glyph nearest to one point to the glyph nearest to the other; a
     * page without text gives an empty selection.
     */
    public Selection select(PointF from, PointF to) {
        load();

        int first = glyphAt(from);
        int last = glyphAt(to);

        // Only a page with no glyph boxes gives -1; then neither end has a glyph, since both
        // searches look at the same boxes.
        if (first < 0)
            return new Selection("", null, null);

        // The points may come in either order; the smaller index starts the range.
        int start = Math.min(first, last);
        int end = Math.max(first, last);

        // Widens both ends out to whitespace. Example: in "ab cd", then a line break, then "ef", a
        // range from b (1) to d (4) becomes 0 to 4, giving "ab cd".
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)))
            start--;
        while (end < text.length() - 1 && !Character.isWhitespace(text.charAt(end + 1)))
            end++;

        List<RectF> lines = new ArrayList<>();
        RectF line = null;
        PointF[] points = new PointF[2];

        for (int i = start; i <= end; i++) {
            RectF box = boxes.get(i);

            if (box == null) {
                if (text.charAt(i) == '\n')
                    line = null;
                continue;
            }

            // A box starts a new line rect when it doesn't overlap the current line vertically, or
            // when a line break came before it; otherwise it is merged into the current line.
            if (line == null || box.top >= line.bottom || box.bottom <= line.top) {
                line = new RectF(box);
                lines.add(line);
            } else {
                line.union(box);
            }

            // The points are the centres of the first and last glyph boxes in the range, not the
            // touched points.
            if (points[0] == null)
                points[0] = new PointF(box.centerX(), box.centerY());
            points[1] = new PointF(box.centerX(), box.centerY());
        }

        return new Selection(text.substring(start, end + 1), lines.toArray(new RectF[0]), points);
    }

    public void copyToClipboard(Context context, Selection selection) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("selection", selection.getText()));
    }

    /**
     * Picks the glyph whose box is nearest by squared distance, which is 0 for a point inside the
     * box. On a tie the earlier glyph wins, and -1 means the page has no boxes.
     */
    private int glyphAt(PointF point) {
        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;

        for (int i = 0; i < boxes.size(); i++) {
            RectF box = boxes.get(i);
            if (box == null)
                continue;

            // Example: the point (0.5, 0.2) and the box (0.1, 0.1, 0.3, 0.3) give dx 0.2, dy 0 and
            // a distance of 0.04.
            float dx = Math.max(0, Math.max(box.left - point.x, point.x - box.right));
            float dy = Math.max(0, Math.max(box.top - point.y, point.y - box.bottom));
            float distance = dx * dx + dy * dy;

            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Synchronized so that two threads can't load the same page at once.
     */
    private synchronized void load() {
        if (text != null)
            return;

        text = new StringBuilder();
        boxes = new ArrayList<>();

        PdfTileManager tiles = PdfTileManager.getInstance();
        try {
            // PdfTileManager owns the document, so reading it under the manager's lock keeps other
            // code that takes that lock from using the document at the same time.
            synchronized (tiles) {
                PDDocument document = tiles.document(pdfFile.getPath());
                PDPage page = document.getPage(pageIndex);
                PDRectangle cropBox = page.getCropBox();
                // A page turned by 90 or 270 degrees swaps width and height, so the fractions
                // follow the page as it is shown. Example: a 612 by 792 crop box turned 90 degrees
                // divides x by 792 and y by 612.
                boolean turned = page.getRotation() % 180 != 0;
                final float width = turned ? cropBox.getHeight() : cropBox.getWidth();
                final float height = turned ? cropBox.getWidth() : cropBox.getHeight();

                PDFTextStripper stripper = new PDFTextStripper() {
                    @Override
                    protected void writeString(String string, List<TextPosition> positions) {
                        for (TextPosition position : positions) {
                            // The y of a glyph is its baseline, measured from the top of the page.
                            RectF box = new RectF(position.getXDirAdj() / width,
                                    (position.getYDirAdj() - position.getHeightDir()) / height,
                                    (position.getXDirAdj() + position.getWidthDirAdj()) / width,
                                    position.getYDirAdj() / height);

                            // A glyph that maps to several characters gives each of those
                            // characters the same box.
                            for (int i = 0; i < position.getUnicode().length(); i++)
                                add(position.getUnicode().charAt(i), box);
                        }
                    }

                    @Override
                    protected void writeWordSeparator() {
                        // Separators get no box, and select and glyphAt skip them.
                        add(' ', null);
                    }

                    @Override
                    protected void writeLineSeparator() {
                        add('\n', null);
                    }
                };
                // Sorting by position reads the text in layout order, and the page index is
                // shifted by one because the stripper counts pages from 1.
                stripper.setSortByPosition(true);
                stripper.setStartPage(pageIndex + 1);
                stripper.setEndPage(pageIndex + 1);
                stripper.getText(document);
            }
        } catch (IOException e) {
            // On failure the text read so far is kept, and the page is not read again.
            Log.e("SelectionModel", "Can't read the text of page " + pageIndex + " of " + pdfFile, e);
        }
    }

    private void add(char character, RectF box) {
        text.append(character);
        boxes.add(box);
    }
}
