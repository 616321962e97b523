// Stand-in for the game library's CommandContextBuilder (not the library): what a parse has matched so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brigadier's builder is made with the dispatcher, source, root node and start position, and keeps
 * each argument as a ParsedArgument with its string range and each node with a range; this stub
 * takes only the source and keeps raw argument values and nodes without ranges.
 */
public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public void withNode(CommandNode<S> node) { nodes.add(new ParsedCommandNode<>(node)); }

    public void withArgument(String name, Object value) { arguments.put(name, value); }

    public void withCommand(Command<S> command) { this.command = command; }

    public S getSource() { return source; }

    public Map<String, Object> getArguments() { return arguments; }

    public List<ParsedCommandNode<S>> getNodes() { return nodes; }

    public Command<S> getCommand() { return command; }

    /** This stand-in has no redirects, so a parse is always a single context. */
    public CommandContextBuilder<S> getChild() { return null; }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, List.copyOf(nodes));
    }
}
