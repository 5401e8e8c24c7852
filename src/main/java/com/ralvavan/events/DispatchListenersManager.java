/*
 * A singleton map from listener class to a copy-on-write list of listeners. addListener and
 * removeListener change a class's list; perform walks that list and calls the event's dispatch for
 * each listener synchronously on the caller's thread. Lookup uses the exact class key, so a
 * listener is reached only through the class it was registered under.
 */
package com.ralvavan.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry of listeners by their interface class. An event reaches the listeners
 * registered under its class, on the calling thread.
 */
public class DispatchListenersManager
{
    private static final DispatchListenersManager instance = new DispatchListenersManager();

    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public static DispatchListenersManager getInstance()
    {
        return instance;
    }

    public <L> void addListener(Class<L> listenerClass, L listener)
    {
        // computeIfAbsent makes the class's list on first registration, without a separate
        // check-and-put.
        List<Object> list = listeners.computeIfAbsent(listenerClass, k -> new CopyOnWriteArrayList<>());
        // Duplicates by equals are ignored, so each listener gets an event once.
        if (!list.contains(listener))
        {
            list.add(listener);
        }
    }

    public <L> void removeListener(Class<L> listenerClass, L listener)
    {
        List<Object> list = listeners.get(listenerClass);
        // Removing from a class that never had listeners does nothing.
        if (list != null)
        {
            list.remove(listener);
        }
    }

    public <L> void perform(DispatchEvent<L> event)
    {
        // Iteration sees a snapshot of the copy-on-write list, so listeners added or removed
        // during dispatch only affect later events.
        for (Object listener : listenersOf(event.getListenerClass()))
        {
            event.dispatch(event.getListenerClass().cast(listener));
        }
    }

    public <L, P> void perform(DispatchEvent1<L, P> event, P param)
    {
        for (Object listener : listenersOf(event.getListenerClass()))
        {
            event.dispatch(event.getListenerClass().cast(listener), param);
        }
    }

    private List<Object> listenersOf(Class<?> listenerClass)
    {
        List<Object> list = listeners.get(listenerClass);
        // When no list exists, a new empty one is returned and not stored, so lookups never add
        // keys to the map.
        return list == null ? new CopyOnWriteArrayList<>() : list;
    }
}
