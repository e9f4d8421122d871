// Stand-in for Brigadier's ParsedCommandNode (the real library is not available here).
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node matched by the input between {@code start} and {@code end}. */
public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}
