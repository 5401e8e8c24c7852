package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;

/**
 * Stands for the player in the tests: a 400 x 200 page view with the page's annotation overlay,
 * joined as the player joins them.
 */
public class AnnotationHostActivity extends AppCompatActivity implements SelectionHost {

    FrameLayout pageView;

    SelectionHelper helper;

    AnnotationOverlay overlay;

    ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new FrameLayout(this);
        setContentView(pageView, new ViewGroup.LayoutParams(400, 200));
    }

    AnnotationOverlay openPage(String pdfPath, int pageIndex) {
        helper = new SelectionHelper(this, new SelectionModel(this, pdfPath, pageIndex));
        overlay = new AnnotationOverlay(this, null, helper, "user", "issue", "0/0/" + pageIndex, pdfPath);
        pageView.addView(overlay, overlay.getOverlayLayoutParams());
        helper.attach(overlay);
        return overlay;
    }

    void closePage() {
        overlay.release();
        // Drops the overlay's deleted listener and the helper's link to it.
        overlay.startSelection();
        pageView.removeAllViews();
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        actionMode = null;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
