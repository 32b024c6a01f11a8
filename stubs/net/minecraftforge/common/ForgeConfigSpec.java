// Stand-in for Forge's ForgeConfigSpec: config values defined through a Builder, kept in memory.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class Builder {
        /** Comments only annotate a config file, which this stand-in does not write. */
        public Builder comment(String comment) {
            return this;
        }

        /**
         * The path is ignored, unlike Forge, which keys each value by its path in the spec; here
         * the value holds only its default until set.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return new EnumValue<>(defaultValue);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }

    public static class ConfigValue<T> {
        private volatile T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** The stand-in keeps its config in memory only, so there is no file to write. */
        public void save() {
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }
    }
}
