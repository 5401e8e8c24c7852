/*
 * Renders its PDF page in an AsyncTask whenever the view's size changes and shows the bitmap when
 * it arrives. Failures are logged and leave the white background.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;

import java.io.IOException;

/**
 * A PDF page of a spread: white until PdfTileManager has drawn the page at the view's width, off
 * the main thread. Where the page can't be drawn, it stays a plain white placeholder of the page's
 * size.
 */
public class PdfPageView extends ImageView
{
    private final LEBackgroundPDFDescription _description;

    public PdfPageView(Context context, LEBackgroundPDFDescription description)
    {
        super(context);
        _description = description;
        setBackgroundColor(Color.WHITE);
        // FIT_XY stretches the bitmap, drawn at the view's width, to the view's height too.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onSizeChanged(final int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new task starts on every size change and none is cancelled, so renders replace the
        // image in whatever order they complete.
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... none)
            {
                try
                {
                    // Only the width is passed; the view's height plays no part in the render.
                    return PdfTileManager.getInstance().renderPage(_description.getFileSource().getAbsoluteFilePath(), _description.getPageIndex(), width);
                }
                catch (IOException | RuntimeException e)
                {
                    Log.e("PdfPageView", "Page " + _description.getPageIndex() + " not drawn", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap page)
            {
                // A null result, from a failed render, keeps the white background.
                if (page != null)
                {
                    setImageBitmap(page);
                }
            }
        }.execute();
    }
}
