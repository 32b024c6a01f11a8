// Stand-in for Minecraft's Component: a chat text, here plain literal text.
package net.minecraft.network.chat;

public interface Component {
    /** getString: the plain text. */
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    /** literal */
    static Component m_237113_(String text) {
        return literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
