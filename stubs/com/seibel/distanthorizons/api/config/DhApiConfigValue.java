// Stand-in for Distant Horizons' API config value: sets or clears an API override on its config entry.
package com.seibel.distanthorizons.api.config;

import com.seibel.distanthorizons.core.config.types.ConfigEntry;

public final class DhApiConfigValue<T> {
    private final ConfigEntry<T> entry;

    public DhApiConfigValue(ConfigEntry<T> entry) {
        this.entry = entry;
    }

    /** The value in force: the API's if one is set, else the entry's own. */
    public T getValue() {
        return entry.get();
    }

    public void setValue(T value) {
        entry.setApiValue(value, "api");
    }

    /** Drops the API's value, so the entry's own applies again. */
    public void clearValue() {
        entry.setApiValue(null, null);
    }
}
