package com.ralvavan.utils.dao;

import java.util.List;

public interface IRepository<T>
{
    T create();

    boolean save(T object);

    boolean delete(T object);

    T findOneById(String id);

    List<T> find(ObjectCriteria criteria);

    List<T> getAll();
}
