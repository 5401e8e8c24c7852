/*
 * Tests that ObjectCriteria turns its QueryCondition entries into a selection string with ?
 * placeholders joined by AND, plus a matching String array of parameters, and that it refuses
 * unknown comparators.
 */
package com.ralvavan.utils.dao;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ObjectCriteriaTest
{
    @Test
    public void conditionsBecomeSelectionAndParameters()
    {
        ObjectCriteria criteria = new ObjectCriteria()
        {{
            add(new QueryCondition("id", "EQ", "u#r"));
            add(new QueryCondition("modification_date", "GT", 12L));
            add(new QueryCondition("deleted", "NE", 1));
        }};
        // EQ, GT and NE become =, > and <>, and each value fills the next ? in order.
        assertEquals("id=? AND modification_date>? AND deleted<>?", criteria.getStringConditions());
        // Non-string values go in as their text, so 12L gives "12" and 1 gives "1".
        assertArrayEquals(new String[]{"u#r", "12", "1"}, criteria.getParams());
    }

    @Test
    public void noConditionSelectsEverything()
    {
        // With no condition, both results are null rather than an empty string or array.
        assertNull(new ObjectCriteria().getStringConditions());
        assertNull(new ObjectCriteria().getParams());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownComparatorIsRefused()
    {
        ObjectCriteria criteria = new ObjectCriteria();
        criteria.add(new QueryCondition("id", "LIKE", "x"));
        // The expected exception may come from add or from this call; the test does not tell
        // which.
        criteria.getStringConditions();
    }
}
