package com.ralvavan.utils.dao;

/**
 * Converts one object (a cursor row, another model) into the mapped type.
 */
public interface IMapper<T>
{
    T convert(Object source);
}
