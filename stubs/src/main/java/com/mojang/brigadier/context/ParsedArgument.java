// Stand-in for com.mojang.brigadier.context.ParsedArgument (Brigadier): a parsed argument value and its span.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() { return range; }

    public T getResult() { return result; }
}
