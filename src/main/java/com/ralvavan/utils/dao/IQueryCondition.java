package com.ralvavan.utils.dao;

public interface IQueryCondition
{
    String getAttributeName();

    /**
     * One of EQ, NE, LT, LE, GT, GE.
     */
    String getComparator();

    Object getValue();
}
