// Stand-in for Minecraft's StateDefinition: the properties a block's states are made of.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private StateDefinition() {
    }

    /** Collects the properties a block declares while it is built. */
    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Duplicates are kept; Minecraft rejects a second property with the same name.
            Collections.addAll(properties, added);
            return this;
        }

        public List<Property<?>> properties() {
            return List.copyOf(properties);
        }
    }
}
