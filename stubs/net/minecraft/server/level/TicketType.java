// Stand-in for Minecraft's TicketType: a named kind of chunk-loading ticket with its lifespan.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    /**
     * Never read here, so no ticket expires; Minecraft's drops a ticket once its lifespan runs
     * out.
     */
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    /** create: a ticket type that lasts the given number of ticks (0 for ever). */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    @Override
    public String toString() {
        return name;
    }
}
