// Stand-in for Forge's IEventBus: register handlers, add listeners, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its instance @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls every listener of the event's type in priority order; true when it was cancelled. */
    boolean post(Event event);
}
