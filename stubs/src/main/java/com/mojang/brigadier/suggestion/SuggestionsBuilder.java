// Stand-in for Brigadier's SuggestionsBuilder (the real library is not available here).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects suggestions for the token of {@code input} that starts at {@code start}. */
public class SuggestionsBuilder {

    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    public SuggestionsBuilder suggest(int value) {
        return suggest(String.valueOf(value));
    }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        // Adds even text equal to what is already typed, which Brigadier's builder skips, and
        // keeps no text range for the suggestion.
        result.add(new Suggestion(text, tooltip));
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(result));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
