/*
 * Like DispatchEvent, but dispatch also gets the value passed to perform, so one event object can
 * carry different values. It is not a subclass of DispatchEvent, so it has its own perform
 * overload.
 */
package com.ralvavan.events;

/**
 * An event with one parameter, handed to every listener registered under its listener class.
 */
public abstract class DispatchEvent1<L, P>
{
    private final Class<L> listenerClass;

    public DispatchEvent1(Class<L> listenerClass)
    {
        this.listenerClass = listenerClass;
    }

    public Class<L> getListenerClass()
    {
        return listenerClass;
    }

    public abstract void dispatch(L listener, P param);
}
