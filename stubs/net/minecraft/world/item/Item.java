// Stand-in for Minecraft's Item: an item kind, made from its properties.
package net.minecraft.world.item;

public class Item {
    protected final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public Properties() {
        }
    }
}
