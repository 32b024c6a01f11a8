// Stand-in for Minecraft's OptionInstance: one option's value, held as set.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }

    /** set. */
    public void m_231514_(T value) {
        // Stores any value as given, with none of the validation or change callback the game's
        // option runs.
        this.value = value;
    }
}
