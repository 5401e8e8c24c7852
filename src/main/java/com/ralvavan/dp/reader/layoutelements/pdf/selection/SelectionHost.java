/*
 * Gives the selection code the activity and context of the page screen, for the action mode,
 * dialogs and resources.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The player activity that shows the pages: the markup action mode and the note dialog run in it.
 */
public interface SelectionHost {

    AppCompatActivity getActivity();

    Context getContext();
}
