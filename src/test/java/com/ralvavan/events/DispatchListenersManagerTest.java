/*
 * Exercises DispatchListenersManager: listeners are registered per interface class, an event built
 * for one class reaches only that class's listeners, and removal stops delivery. The greeter is
 * added twice, yet "a" is heard only once, so the expected string also pins down that a duplicate
 * add does not double the calls.
 */
package com.ralvavan.events;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DispatchListenersManagerTest
{
    interface Greeter
    {
        void greet(String name);
    }

    interface Other
    {
        void call();
    }

    @Test
    public void performReachesTheListenersOfTheEventClassUntilRemoved()
    {
        final List<String> heard = new ArrayList<>();
        Greeter greeter = new Greeter()
        {
            @Override
            public void greet(String name)
            {
                heard.add(name);
            }
        };
        Other other = new Other()
        {
            @Override
            public void call()
            {
                heard.add("other");
            }
        };
        DispatchListenersManager manager = DispatchListenersManager.getInstance();
        manager.addListener(Greeter.class, greeter);
        manager.addListener(Greeter.class, greeter);
        manager.addListener(Other.class, other);
        // DispatchEvent1 carries one argument from perform into dispatch, while the plain
        // DispatchEvent below carries none.
        DispatchEvent1<Greeter, String> event = new DispatchEvent1<Greeter, String>(Greeter.class)
        {
            @Override
            public void dispatch(Greeter listener, String param)
            {
                listener.greet(param);
            }
        };
        manager.perform(event, "a");
        manager.perform(new DispatchEvent<Other>(Other.class)
        {
            @Override
            public void dispatch(Other listener)
            {
                listener.call();
            }
        });
        // A single removal is enough even after the double add: the later perform with "b" must
        // reach nobody.
        manager.removeListener(Greeter.class, greeter);
        manager.removeListener(Other.class, other);
        manager.perform(event, "b");
        // Trace: "a" comes from the first event and "other" from the second, while "b" is dropped
        // after removal. The order follows the perform calls.
        assertEquals("[a, other]", heard.toString());
    }
}
