// Stand-in for Forge's ScreenEvent: events about screens, e.g. one about to open.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    /** A screen is about to open over the current one; cancelling keeps it closed. */
    public static class Opening extends ScreenEvent {
        private final Screen currentScreen;
        private final Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        public Screen getCurrentScreen() {
            return currentScreen;
        }

        /**
         * There is no setter for the new screen here; Forge's Opening also lets a handler replace
         * it.
         */
        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
