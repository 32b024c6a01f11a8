// Stand-in for Distant Horizons' event injector: handlers bound by the abstract event class they extend.
package com.seibel.distanthorizons.api.methods.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DhApiEventRegister {
    private final Map<Class<?>, List<Object>> handlers = new LinkedHashMap<>();

    public synchronized <T> void bind(Class<T> event, T handler) {
        handlers.computeIfAbsent(event, k -> new ArrayList<>()).add(handler);
    }

    /** The handlers bound to this event class, in binding order. */
    public synchronized <T> List<T> bound(Class<T> event) {
        List<T> out = new ArrayList<>();
        for (Object h : handlers.getOrDefault(event, List.of())) out.add(event.cast(h));
        return out;
    }
}
