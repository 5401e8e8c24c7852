/*
 * Base for events without a parameter: the class given to the constructor is the key
 * DispatchListenersManager looks up, and dispatch runs once per listener found, with the listener
 * already cast to that class.
 */
package com.ralvavan.events;

/**
 * An event handed to every listener registered under its listener class.
 */
public abstract class DispatchEvent<L>
{
    private final Class<L> listenerClass;

    public DispatchEvent(Class<L> listenerClass)
    {
        this.listenerClass = listenerClass;
    }

    public Class<L> getListenerClass()
    {
        return listenerClass;
    }

    public abstract void dispatch(L listener);
}
