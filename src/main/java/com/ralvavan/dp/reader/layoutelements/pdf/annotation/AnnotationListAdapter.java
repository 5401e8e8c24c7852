/*
 * Shows annotation entries in a list view and narrows them to those whose markup text matches a
 * search string. The filter's publishResults stores the lower-cased query and calls
 * notifyDataSetChanged. That call rebuilds the shown subset from the caller's entry list before
 * the views refresh, so search changes and edits to the list both take effect the same way. Item
 * views are built by reflection from the given class, and a view the list hands back is reused.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.utils.adapter.AFItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation bar's list: an item view of the given class for each entry, filtered on the
 * annotations' text and note. notifyDataSetChanged filters the given entries again, so an entry
 * removed from them leaves the list.
 */
public class AnnotationListAdapter extends BaseAdapter implements Filterable
{
    private final Context _context;
    /**
     * Held by reference, not copied, so the caller's later changes appear at the next
     * notifyDataSetChanged.
     */
    private final List<AnnotationEntry> _entries;
    private final Class<? extends AFItem> _itemClass;
    /**
     * The entries that pass the query, in the order of _entries; the positions given to getItem
     * and getView index this list.
     */
    private final List<AnnotationEntry> _shown = new ArrayList<AnnotationEntry>();
    /**
     * Lower-cased search text; while it is empty every entry is shown.
     */
    private String _query = "";

    private final Filter _filter = new Filter()
    {
        // Does no work here; the matching happens in select on the main thread once publishResults
        // has stored the query.
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // A null constraint clears the search, so every entry is shown again.
            _query = constraint == null ? "" : constraint.toString().toLowerCase();
            notifyDataSetChanged();
        }
    };

    public AnnotationListAdapter(Context context, List<AnnotationEntry> entries, Class<? extends AFItem> itemClass)
    {
        _context = context;
        _entries = entries;
        _itemClass = itemClass;
        select();
    }

    private void select()
    {
        _shown.clear();
        for (AnnotationEntry entry : _entries)
        {
            // Example: the query "tax" keeps an entry whose note is "Taxes due", because both
            // sides are compared lower-cased.
            if (_query.isEmpty() || matches(entry.getAnnotation()))
            {
                _shown.add(entry);
            }
        }
    }

    private boolean matches(Annotation annotation)
    {
        // Only markup annotations are searched, so any other annotation is hidden while a query is
        // set.
        if (annotation instanceof MarkupAnnotation)
        {
            MarkupAnnotation markup = (MarkupAnnotation) annotation;
            // The entry matches if any one of the selected text, title or note contains the query;
            // null fields are skipped.
            for (String text : new String[] { markup.getSelectedText(), markup.getTitle(), markup.getNote() })
            {
                if (text != null && text.toLowerCase().contains(_query))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The subset is rebuilt first so that the views, once told, read the new count and items.
        select();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _shown.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _shown.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position in the filtered list, so it changes whenever the query or the
        // entries change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AFItem item = (AFItem) convertView;
        if (item == null)
        {
            try
            {
                // The item class needs a public constructor that takes only a Context; any
                // reflective failure is rethrown as IllegalStateException.
                item = _itemClass.getConstructor(Context.class).newInstance(_context);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }
        item.updateModel(getItem(position));
        return item;
    }

    @Override
    public Filter getFilter()
    {
        return _filter;
    }
}
