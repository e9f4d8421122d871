// Stand-in for Brigadier's CommandDispatcher (the real library is not available here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/**
 * Parses space-separated commands along the tree. Nodes whose requirement fails for the source are
 * skipped; a word equal to a child literal is read only as that literal, else the argument children are
 * tried and the path that reads the most input wins.
 */
public class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command, merging it into an existing literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which after a merge is the older node of that name,
        // unlike Brigadier, which returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getLiteral());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command, Map.of(), List.of()));
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String error = context.getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(error, reader.getString(), reader.getCursor());
        }
        Command<S> command = context.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        // Runs only the last parsed node's command, once; Brigadier also follows redirects and
        // forks and reports results to a result consumer, none of which this stub has.
        return command.run(context);
    }

    /** Suggestions for the last word of the parsed input (the cursor is at its end), sorted by text. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = 0;
        for (ParsedCommandNode<S> parsed : context.getNodes()) {
            if (parsed.end() >= input.length()) {
                start = parsed.start();
                break;
            }
            parent = parsed.node();
            start = Math.min(parsed.end() + 1, input.length());
        }
        // Sorted case-sensitively by text, keeping the first suggestion for each text; Brigadier
        // sorts suggestions ignoring case.
        Map<String, Suggestion> merged = new TreeMap<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(context.getSource())) {
                try {
                    child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()
                            .forEach(suggestion -> merged.putIfAbsent(suggestion.getText(), suggestion));
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(merged.values())));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader reader = new StringReader(original);
            CommandContext<S> next;
            try {
                next = child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, next);
            } else {
                result = new ParseResults<>(next, reader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, original, errors);
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        return node.getChildren().stream().filter(child -> child instanceof ArgumentCommandNode).toList();
    }

    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) {
            return !a.getReader().canRead();
        }
        if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) {
            return a.getExceptions().isEmpty();
        }
        // This tie-break is extra: the result whose cursor got further wins. Brigadier's ordering
        // treats such results as equal and keeps the first in child order.
        return a.getReader().getCursor() > b.getReader().getCursor();
    }
}
