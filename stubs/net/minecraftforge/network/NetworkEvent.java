// Stand-in for Forge's NetworkEvent: holds the Context a message handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private boolean packetHandled;

        /**
         * This Context holds only a direction, while Forge's also gives getDirection, getSender
         * and the connection.
         */
        public Context(NetworkDirection direction) {
            this.direction = direction;
        }

        /**
         * The stand-in delivers messages on the thread that sends them, so the work runs at once; as
         * in Forge, a failure completes the future exceptionally (and is logged) instead of reaching the sender.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException | Error e) {
                System.err.println("Error executing task on " + direction + ":");
                e.printStackTrace();
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
