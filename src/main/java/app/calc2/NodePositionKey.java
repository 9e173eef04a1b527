/*
 * Sort key for SuggestionNode candidates: each candidate's computeScore against the fixed node,
 * with position passed on as the score base.
 */
package app.calc2;

import java.util.function.ToIntFunction;

public final class NodePositionKey implements ToIntFunction {
    public final int position;
    public final SuggestionNode node;

    public NodePositionKey(final int position, final SuggestionNode node) {
        this.position = position;
        this.node = node;
    }

    @Override public final int applyAsInt(final Object e) {
        return SuggestionTree.scoreNode(position, node, (SuggestionNode) e);
    }
}
