// Stand-in for Brigadier's StringArgumentType (the real library is not available here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single unquoted word, or the whole rest of the input (greedy). */
public final class StringArgumentType implements ArgumentType<String> {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text = greedy ? reader.getRemaining() : reader.readUnquotedString();
        // Empty text fails here; Brigadier's word and greedy types return the empty string without
        // an error.
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected string", reader.getString(), reader.getCursor());
        }
        reader.setCursor(reader.getCursor() + (greedy ? text.length() : 0));
        return text;
    }
}
