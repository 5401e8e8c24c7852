/*
 * Builds one row of the annotations list and fills it from an AnnotationEntry on each bind. The
 * row holds a preview image, a quote line and a note block. For markup annotations the selected
 * text is shown in quotes and styled by the annotation's kind and paint color. The title and note
 * go into the note block. The preview is loaded through a BitmapWrapper keyed by the entry id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.media.BitmapWrapper;

public class AnnotationItemView extends AFItem {

    /**
     * Loads bitmaps into the preview view; bind points it at each entry's id before loading.
     */
    BitmapWrapper imageWrapper;

    View container;

    ImageView preview;

    TextView text;

    LinearLayout noteLayout;

    TextView note;

    @Override
    public void updateModel(Object model) {
        // The adapter passes rows as plain objects, so anything but an AnnotationEntry fails this
        // cast.
        bind((AnnotationEntry) model);
    }

    public AnnotationItemView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout root's own layout params are dropped, and addView then
        // gives it this view's defaults.
        container = layoutInflater.inflate(R.layout.afdpreaderengine_annotations_item_view, null);

        addView(container);

        preview = (ImageView) container.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        text = (TextView) container.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        note = (TextView) container.findViewById(R.id.afdpreaderengine_annotations_item_view_note);
        noteLayout = (LinearLayout) container.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);

        imageWrapper = new BitmapWrapper(getContext(), new BitmapWrapper.SimpleImageViewProviderListener(preview));
    }


    public void bind(AnnotationEntry item) {
        // A reused view is emptied first, so an entry without selected text or markup shows
        // nothing of the one before.
        text.setText("");
        noteLayout.setVisibility(View.GONE);
        if (item.getAnnotation() instanceof MarkupAnnotation) {
            MarkupAnnotation annotation = (MarkupAnnotation) item.getAnnotation();
            if (!TextUtils.isEmpty(annotation.getSelectedText())) {
                // Line breaks are removed and the text is wrapped in double quotes, so a selection
                // spanning one\ntwo shows as "onetwo".
                String quotedText = "\"" + annotation.getSelectedText().replace("\n", "") + "\"";
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(quotedText);
                if (annotation instanceof HighlightAnnotation) {
                    int color = ((HighlightAnnotation) annotation).getPaint().getPaint().getColor();
                    // Forces full opacity while keeping the RGB, so a translucent paint color such
                    // as 0x40123456 becomes the solid text color 0xFF123456.
                    color = (0xFF << 24) | (color & 0x00FFFFFF);
                    spannable.setSpan(new ForegroundColorSpan(color), 0, quotedText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (annotation instanceof UnderlineAnnotation) {
                    int color = ((UnderlineAnnotation) annotation).getPaint().getPaint().getColor();
                    color = (0xFF << 24) | (color & 0x00FFFFFF);
                    spannable.setSpan(new UnderlineSpan(), 0, quotedText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(color), 0, quotedText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (annotation instanceof CrossOutAnnotation) {
                    int color = ((CrossOutAnnotation) annotation).getPaint().getPaint().getColor();
                    // Strike-out text is lightened by scaling its luminosity by 1.5, and then made
                    // fully opaque as with the other kinds.
                    color = ColorUtils.scaleLuminosity(color, 1.5f);
                    color = (0xFF << 24) | (color & 0x00FFFFFF);
                    spannable.setSpan(new StrikethroughSpan(), 0, quotedText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(color), 0, quotedText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                text.setText(spannable);
            }

            String notes = "";

            // The title, when present, is shown bold with a trailing colon ahead of the note; both
            // go through Html.fromHtml, so markup in them is rendered.
            if (!TextUtils.isEmpty(annotation.getTitle()))
                notes = "<b>" + annotation.getTitle() + ":</b> ";

            if (!TextUtils.isEmpty(annotation.getNote()))
                notes += annotation.getNote();

            // With no title or note the block stays hidden and the quote fills the row in up to
            // five lines; otherwise the quote wraps its content in up to three lines.
            if (TextUtils.isEmpty(notes)) {
                noteLayout.setVisibility(View.GONE);
                text.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                text.setMaxLines(5);
            } else {
                noteLayout.setVisibility(View.VISIBLE);
                note.setText(Html.fromHtml(notes));
                text.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                text.setMaxLines(3);

            }
        }


        // These steps apply to every entry, whether it is a markup annotation or not.
        setBackgroundColor(0xAA000000);
        // Cleared before loading, so the previous entry's bitmap is not left showing in a reused
        // row.
        preview.setImageBitmap(null);

        text.setTextColor(Color.WHITE);

        imageWrapper.reuse(item.getId());
        imageWrapper.load();
    }
}
