// Stand-in for Brigadier's CommandContext (the real library is not available here).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The source, the input and what has been parsed so far; each parsed node gives a new context. */
public class CommandContext<S> {

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<ParsedCommandNode<S>> nodes;

    public CommandContext(S source, String input, Map<String, Object> arguments, List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** The command of the last parsed node, or null. */
    public Command<S> getCommand() {
        return nodes.isEmpty() ? null : nodes.getLast().node().getCommand();
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of type " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }

    /** This context with one more parsed node and, when {@code argument} is not null, its value. */
    public CommandContext<S> with(CommandNode<S> node, int start, int end, String argument, Object value) {
        Map<String, Object> args = new HashMap<>(arguments);
        if (argument != null) {
            args.put(argument, value);
        }
        List<ParsedCommandNode<S>> parsed = new ArrayList<>(nodes);
        parsed.add(new ParsedCommandNode<>(node, start, end));
        return new CommandContext<>(source, input, args, parsed);
    }
}
