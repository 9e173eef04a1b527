/*
 * Sort key for SuggestionTree children: each tree's scoreWith result for the fixed node, with
 * position passed on as the score base.
 */
package app.calc2;

import java.util.function.ToIntFunction;

public final class TreeScoreKey implements ToIntFunction {
    public final int position;
    public final SuggestionNode node;

    public TreeScoreKey(final int position, final SuggestionNode node) {
        this.position = position;
        this.node = node;
    }

    @Override public final int applyAsInt(final Object e) {
        return SuggestionTree.scoreTree(position, node, (SuggestionTree) e);
    }
}
