/*
 * Names the ActionMode callback type used for markup and adds no members.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.markup;

import android.support.v7.view.ActionMode;

public interface MarkupActionModeCallback extends ActionMode.Callback {

}
