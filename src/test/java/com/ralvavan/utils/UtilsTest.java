/*
 * Unit tests for CollectionsUtils.exclude and find, and for ColorUtils' conversions between ARGB
 * and RGBA packing of a colour int.
 */
package com.ralvavan.utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilsTest
{
    @Test
    public void excludeKeepsWhatTheOtherSideLacks()
    {
        List<String> left = Arrays.asList("a", "b", "c");
        // "d" is absent from the left list and is simply ignored, and the left list's order is
        // kept.
        assertEquals(Arrays.asList("a", "c"), CollectionsUtils.exclude(left, Arrays.asList("b", "d")));
        // A null right side keeps the left list whole, while a null left side gives an empty
        // result rather than null.
        assertEquals(left, CollectionsUtils.exclude(left, null));
        assertEquals(0, CollectionsUtils.exclude((Collection<String>) null, left).size());
    }

    @Test
    public void findReturnsTheFirstMatchOrNull()
    {
        List<String> items = Arrays.asList("apple", "banana", "blueberry");
        CollectionsUtils.Predicate startsWithB = new CollectionsUtils.Predicate()
        {
            @Override
            public boolean apply(Object o)
            {
                return ((String) o).startsWith("b");
            }
        };
        String found = CollectionsUtils.find(items, startsWithB);
        assertEquals("banana", found);
        // When nothing matches, find returns null rather than throwing.
        assertNull(CollectionsUtils.find(Arrays.asList("apple"), startsWithB));
    }

    @Test
    public void argbAndRgbaConvertBothWays()
    {
        // Worked example: ARGB 0x11223344 has alpha 0x11 in the top byte. RGBA moves it to the
        // bottom byte, giving 0x22334411, and RGBAToARGB moves it back.
        assertEquals(0x22334411, ColorUtils.ARGToRGBA(0x11223344));
        assertEquals(0x11223344, ColorUtils.RGBAToARGB(0x22334411));
        // Opaque red has the sign bit set, and the result must keep it: 0xFFFF0000 becomes
        // 0xFF0000FF.
        assertEquals(0xFF0000FF, ColorUtils.ARGToRGBA(0xFFFF0000));
        assertEquals(0xFFFF0000, ColorUtils.RGBAToARGB(0xFF0000FF));
    }
}
