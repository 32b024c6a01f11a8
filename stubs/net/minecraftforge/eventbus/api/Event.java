// Stand-in for Forge's Event: the base of every event, with cancel support.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Any event can be cancelled here, while Forge's setCanceled throws
     * UnsupportedOperationException on an event that is not cancelable.
     */
    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
