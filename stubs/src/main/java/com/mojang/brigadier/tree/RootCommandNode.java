// Stand-in for com.mojang.brigadier.tree.RootCommandNode (Brigadier): the unnamed root of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override public String getName() { return ""; }

    @Override public String getUsageText() { return ""; }

    @Override public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {
    }
}
