// Stand-in for Brigadier's CommandNode: a named node with children and an optional command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.HashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new HashMap<>();
    private final Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public void addChild(CommandNode<S> node) {
        // Replaces a same-named child; Brigadier merges into the existing one instead.
        children.put(node.getName(), node);
    }
}
