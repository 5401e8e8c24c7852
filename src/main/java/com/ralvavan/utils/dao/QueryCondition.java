package com.ralvavan.utils.dao;

public class QueryCondition implements IQueryCondition
{
    private final String attributeName;
    private final String comparator;
    private final Object value;

    public QueryCondition(String attributeName, String comparator, Object value)
    {
        this.attributeName = attributeName;
        this.comparator = comparator;
        this.value = value;
    }

    @Override
    public String getAttributeName()
    {
        return attributeName;
    }

    @Override
    public String getComparator()
    {
        return comparator;
    }

    @Override
    public Object getValue()
    {
        return value;
    }
}
