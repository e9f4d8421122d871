// Stand-in for Brigadier's IntegerArgumentType (the real library is not available here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number within [min, max]. */
public final class IntegerArgumentType implements ArgumentType<Integer> {

    /**
     * Brigadier exposes these bounds through getMinimum and getMaximum; this stub has no such
     * getters.
     */
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        String error = value < min ? "Integer must not be less than " + min + ", found " + value
                : value > max ? "Integer must not be more than " + max + ", found " + value : null;
        if (error != null) {
            reader.setCursor(start);
            throw new CommandSyntaxException(error, reader.getString(), start);
        }
        return value;
    }
}
