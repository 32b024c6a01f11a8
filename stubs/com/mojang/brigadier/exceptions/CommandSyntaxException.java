// Stand-in for Brigadier's CommandSyntaxException: a refused command line, with where it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /** A failure at {@code cursor} in the typed {@code input}. */
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by the line up to the failure when it is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message.getString();
        int at = Math.min(cursor, input.length());
        // Brigadier puts "..." before the shown text when more than ten characters come before the
        // failure; this stub does not.
        return message.getString() + " at position " + at + ": " + input.substring(Math.max(0, at - 10), at)
                + "<--[HERE]";
    }

    public Message getRawMessage() {
        return message;
    }
}
