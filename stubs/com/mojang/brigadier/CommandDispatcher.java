// Stand-in for Brigadier's CommandDispatcher: holds the registered command tree and runs typed lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, s -> true) {
        @Override
        public String getName() {
            return "";
        }

        @Override
        public void parse(StringReader reader, Map<String, Object> arguments) {
        }
    };

    /** Adds a command; one whose first word is already registered is merged into it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line (words split on single spaces) down the tree and runs the command of the node it
     * ends at, returning that command's result. A word matching a literal child takes that child;
     * otherwise the argument children are tried in order. Children whose requirement the source fails
     * are skipped. Input nothing takes fails as an unknown command (first word) or an unknown argument.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parsed.error != null) throw parsed.error;
        if (parsed.command == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parsed.reader);
        }
        return parsed.command.run(new CommandContext<>(source, parsed.arguments));
    }

    /** Where parsing the rest of a line from one node's children got to. */
    private record Parsed<S>(Command<S> command, Map<String, Object> arguments, StringReader reader,
                             CommandSyntaxException error) {
    }

    /** Parses the rest of the line, at the reader's cursor, against the children of {@code node}. */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(reader.peekWord());
        if (literal instanceof LiteralCommandNode) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode) candidates.add(child);
            }
        }
        Parsed<S> best = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(arguments);
            Parsed<S> attempt;
            // Only syntax errors are caught here; Brigadier also turns a RuntimeException from a
            // child's parse into a syntax error, whereas here it escapes execute.
            try {
                child.parse(r, a);
                if (!r.canRead()) {
                    attempt = new Parsed<>(child.getCommand(), a, r, null);
                } else if (r.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
                            .createWithContext(r);
                } else {
                    r.skip();
                    // A line ending in a space has an empty word left, which nothing takes.
                    if (!r.canRead()) {
                        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()
                                .createWithContext(r);
                    }
                    attempt = parse(child, r, source, a);
                }
            } catch (CommandSyntaxException e) {
                attempt = new Parsed<>(null, a, r, e);
            }
            // The first full parse wins; until there is one, the first failure is kept.
            if (attempt.error == null) return attempt;
            // When more than one child fails, Brigadier throws a plain unknown-command or
            // unknown-argument error rather than any child's own; this stub keeps the first
            // child's failure.
            if (best == null) best = attempt;
        }
        if (best != null) return best;
        CommandSyntaxException unknown = node == root
                ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader)
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        return new Parsed<>(null, arguments, reader, unknown);
    }
}
