// Stand-in for Brigadier's CommandSyntaxException (the real library is not available here).
package com.mojang.brigadier.exceptions;

/** A command input error; the message shows the input up to the failing position. */
public class CommandSyntaxException extends Exception {

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = input.substring(0, Math.min(cursor, input.length()));
        return super.getMessage() + " at position " + cursor + ": " + context + "<--[HERE]";
    }
}
