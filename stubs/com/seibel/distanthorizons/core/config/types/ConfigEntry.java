// Stand-in for Distant Horizons' ConfigEntry: a stored value with an optional API override.
package com.seibel.distanthorizons.core.config.types;

public class ConfigEntry<T> {
    private T value;
    private T apiValue;

    public ConfigEntry(T value) {
        this.value = value;
    }

    /** The value in force: the API override when one is set. */
    public T get() {
        return apiValue != null ? apiValue : value;
    }

    /** The entry's own value, ignoring any API override. */
    public T getTrueValue() {
        return value;
    }

    /** Sets (or, with null, clears) the API override; {@code source} names who set it. */
    public void setApiValue(T apiValue, String source) {
        this.apiValue = apiValue;
    }
}
