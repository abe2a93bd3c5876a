// Stand-in for Brigadier's CommandDispatcher: only what the mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word: a matching literal wins, else the argument nodes are tried; nodes whose
     * requirement the source fails are invisible. Runs the command of the last node.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            // The first child that parses is taken and never revisited, unlike Brigadier, which
            // parses every candidate branch to the end and keeps the best; a failure further on
            // never falls back to a sibling here.
            for (CommandNode<S> child : relevant(node, reader, source)) {
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                    if (value != null) args.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null) {
                if (error != null && !(node == root)) throw error;
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", input, start);
            }
            node = next;
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        // This context holds only the source and the parsed arguments by name, unlike Brigadier's,
        // which also keeps the input, ranges, nodes and the command.
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader, S source) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        List<CommandNode<S>> out = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> c : node.getChildren())
            if (!(c instanceof LiteralCommandNode<S>) && c.canUse(source)) out.add(c);
        return out;
    }
}
