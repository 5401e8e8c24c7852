/*
 * Static collection helpers that treat a null collection as empty: exclude filters by membership,
 * and find returns the first element an untyped Predicate accepts.
 */
package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionsUtils
{
    public interface Predicate
    {
        /**
         * Elements arrive as Object, so callers cast them, as KioskIssueManager.getIssueKiosk
         * does.
         */
        boolean apply(Object o);
    }

    /**
     * The elements of source that are not in excluded (by equals), in source's order. A null
     * collection counts as empty.
     */
    public static <T> Collection<T> exclude(Collection<T> source, Collection<T> excluded)
    {
        Collection<T> result = new ArrayList<>();
        if (source != null)
        {
            for (T item : source)
            {
                // Example: source [a, b, c] with excluded [b] gives [a, c]; a null excluded gives
                // a copy of source.
                if (excluded == null || !excluded.contains(item))
                {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The first element the predicate accepts, or null.
     */
    public static <T> T find(Collection<T> source, Predicate predicate)
    {
        if (source != null)
        {
            for (T item : source)
            {
                if (predicate.apply(item))
                {
                    return item;
                }
            }
        }
        // Reached when source is null or nothing matched.
        return null;
    }
}
