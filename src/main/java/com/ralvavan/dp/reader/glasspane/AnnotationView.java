/*
 * Builds the sliding panel that AnnotationBar shows: a clearable search field above a list. Each
 * text change and editor action sends the field's text to the implementation's search(), and a
 * tapped row sends its annotation to process(). An implementation must therefore be set, through
 * the constructor or setAnnotationImpl(), before the user types or taps.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationEntry;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PdfTextAnnotation;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.widgets.ClearableEditText;
import com.ralvavan.utils.widgets.SlidingView;

public class AnnotationView extends SlidingView
{

    // Main layout
    protected LinearLayout _rootLayout;
    private EditText _searchEditText;
    protected AnnotationBar.AnnotationBarImplementation _impl;
    /**
     * Created in buildUI(); AnnotationBar sets and clears its adapter directly.
     */
    protected ListView _listView;

    public AnnotationView(Context context)
    {
        super(context);
        buildUI();
    }

    public AnnotationView(Context context, AnnotationBar.AnnotationBarImplementation impl)
    {
        super(context);
        _impl = impl;
        buildUI();
    }

    protected void buildUI()
    {
        // An anonymous subclass whose instance initializer creates the field and the list, so both
        // fields are set before setContentView() runs.
        _rootLayout = new LinearLayout(getContext())
        {
            {
                setBackgroundColor(ColorUtils.scaleLuminosity(
                        Integer.MIN_VALUE, 0.8f));
                setOrientation(LinearLayout.VERTICAL);

                _searchEditText = new ClearableEditText(getContext())
                {
                    {
                        setTextColor(Color.WHITE);
                        setHintTextColor(Color.LTGRAY);
                        setHint("Search");
                        setInputType(InputType.TYPE_CLASS_TEXT);
                        addTextChangedListener(new TextWatcher()
                        {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int arg1, int arg2, int arg3)
                            {
                                // Runs on every edit, including clearing the field, so clearing
                                // also refilters with an empty string.
                                _impl.search(s.toString());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence arg0,
                                    int arg1, int arg2, int arg3)
                            {
                            }

                            @Override
                            public void afterTextChanged(Editable arg0)
                            {
                            }
                        });

                        setOnEditorActionListener(new OnEditorActionListener()
                        {

                            @Override
                            public boolean onEditorAction(TextView v,
                                    int actionId, KeyEvent event)
                            {
                                // Returning false leaves the action unconsumed, so the editor's
                                // default handling still runs after the search.
                                _impl.search(v.getText().toString());
                                return false;
                            }
                        });
                    }
                };
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                addView(_searchEditText, lp);

                _listView = new ListView(getContext());
                // The list takes the height left under the field.
                addView(_listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

                _listView.setOnItemClickListener(new OnItemClickListenerImplementation());
            }
        };
        setContentView(_rootLayout);
    }

    /**
     * Takes the abstract implementation class and stores it under the interface type that the
     * listeners call through.
     */
    public void setAnnotationImpl(AnnotationBar.AnnotationBarImpl annotationImpl)
    {
        this._impl = annotationImpl;
    }

    private final class OnItemClickListenerImplementation implements
            AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id)
        {
            // The position is read through the list's current adapter, so it follows the filtered
            // entries; each item is an AnnotationEntry that wraps the annotation.
            PdfTextAnnotation item = (PdfTextAnnotation) ((AnnotationEntry) adapterView
                    .getAdapter().getItem(position)).getAnnotation();
            if (item != null)
            {
                _impl.process(item);
            }
        }
    }

}
