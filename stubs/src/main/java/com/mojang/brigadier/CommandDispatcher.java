// Stand-in for Brigadier's CommandDispatcher: a tree of literal nodes that runs a space-separated command line.
package com.mojang.brigadier;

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

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            CommandNode<S> child = node.getChild(word);
            if (child == null)
                throw error(node == root ? "Unknown command" : "Incorrect argument for command", input, cursor);
            node = child;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) throw error("Unknown command", input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input));
    }

    private static CommandSyntaxException error(String message, String input, int cursor) {
        int start = Math.max(0, cursor - 10);
        String context = (start > 0 ? "..." : "") + input.substring(start, cursor) + "<--[HERE]";
        return new CommandSyntaxException(message + " at position " + cursor + ": " + context);
    }
}
