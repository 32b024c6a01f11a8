// Stand-in for Minecraft's CompoundTag: a map of named values, read and written by NbtIo.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    /**
     * The values by key: Byte, Short, Integer, Long, Float, Double, byte[], String, List (of such
     * values), CompoundTag, int[] or long[] - the NBT kinds.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** put: a tag under the key. */
    public Tag m_128365_(String key, Tag tag) {
        values.put(key, tag);
        // Gives back the tag just stored; the game's put gives back the tag that was under the key
        // before, or null.
        return tag;
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getBoolean: false when missing. */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    /** getInt: 0 when missing or not a number. */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** getDouble: 0 when missing or not a number. */
    public double m_128459_(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }

    /** getString: "" when missing or not a string. */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /**
     * getCompound: the compound under the key, or a new empty one when there is none (not stored,
     * like the game's).
     */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** copy: a deep copy. */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, NbtIo.copyOf(value)));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && NbtIo.sameValues(values, other.values);
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Plain text with no type suffixes such as 1b or 2.0d and no quoting of keys, unlike the
        // game's SNBT output.
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(e.getKey()).append(':').append(NbtIo.show(e.getValue()));
        }
        return out.append('}').toString();
    }
}
