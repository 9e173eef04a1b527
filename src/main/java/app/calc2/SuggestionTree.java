/*
 * Each tree node holds one suggestion word, the character position reached after that word (depth)
 * and a bonus; its children are words that may follow. extend adds the candidates registered for a
 * position as children of every node that ends exactly at that position, recursing down from the
 * root. It keeps each children list sorted in ascending order by score against the predecessor
 * plus bonus. NodePositionKey and TreeScoreKey provide the sort keys through scoreNode and
 * scoreTree, and a static debugLog collects a trace of each expansion.
 */
package app.calc2;

import static app.calc2.IntComparators.byIntKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionTree {

    private final SuggestionNode node;
    private final List children;
    private int score;
    private int depth = 0;
    private int bonus = 0;
    /**
     * Loops bounded by this limit take at most maxChildren - 1 = 74 entries.
     */
    private static int maxChildren = 75;

    public SuggestionTree(SuggestionNode node, int depth, int base, SuggestionNode prev) {
        this.node = node;
        this.children = new ArrayList();
        this.depth = depth;
        // The root has no predecessor and scores 0; other nodes are scored against prev, which
        // also fills that node's score cache.
        this.score = prev==null? 0 : node.computeScore(base, prev);
    }

    public static int scoreNode(int base, SuggestionNode current, SuggestionNode candidate) {
        return scoreNodePair(base, current, candidate);
    }

    public static int scoreTree(int base, SuggestionNode last, SuggestionTree candidate) {
        return scoreTreePair(base, last, candidate);
    }
    private static String debugLog = "";
    public static String getDebugLog() { return debugLog; }

    private static int scoreNodePair(int base, SuggestionNode current, SuggestionNode candidate) {
        return candidate.computeScore(base, current);
    }

    private static int scoreTreePair(int base, SuggestionNode last, SuggestionTree candidate) {
        return candidate.scoreWith(base, last);
    }

    public static void clearDebugLog() {
        debugLog = "";
    }

    public int extend(int current, List possibleActions, int maxWordScore, SuggestionNode prev, boolean debug) {
        // Only a node whose depth equals the current position takes new children. The candidates
        // are sorted by score against prev and the best ones, up to 74, are added, each with its
        // depth raised by its word length: depth 3 plus a 4-letter word gives 7.
        if(depth==current && possibleActions!=null){
            if(debug)
                debugLog += "\n\n"+"==>Used SWUs to extend suggestion tree for "+(node==null?"NULL":node.getWordNode().getText())+": ";
            Collections.sort(possibleActions, byIntKey(new NodePositionKey(maxWordScore, prev)));
            for (int i = possibleActions.size()-1; i>possibleActions.size()-maxChildren && i>=0; i--) {
                SuggestionNode sn = ((SuggestionNode) possibleActions.get(i));
                children.add(new SuggestionTree(sn, depth+sn.getWordLength(), maxWordScore, prev));
                if(debug && possibleActions.size()-i<10)
                    debugLog += (possibleActions.size()-i)+": "+sn.getWordNode().getText()+"["+sn.getWordNode().getId()+"](" + sn.getScoreText() + "), ";
            }
            if(debug && current==0) {
                debugLog += "\n\n"+"==>Skipped: ";
                // The skipped list runs from index size-75 down to 1, covering the candidates
                // ranked below those that were added.
                for (int i = possibleActions.size()-maxChildren; i>0; i--)
                    debugLog += ((SuggestionNode) possibleActions.get(i)).getWordNode().getText() + "("+((SuggestionNode) possibleActions.get(i)).getScore()+")" + ", ";
            }
        }
        // Bonus if the word stands alone or is linked to the previous word
        bonus=(node!=null && ((node.getWordNode().isSingleWord()
                || (prev!=null && prev.getWordNode().isLinkedTo(node.getWordNode())))))? 100 : -3;
        // Children are re-sorted on every call, because scoreWith depends on prev and on each
        // child's bonus from earlier calls.
        Collections.sort(children, byIntKey(new TreeScoreKey(maxWordScore, prev)));

        debugLog += "\n\n"+"Try to extend for "+current;
        // Recursion happens only when candidates were given and the position is below 10; it
        // visits up to the 74 best children.
        if(possibleActions!=null && current<10)
            for (int i = children.size()-1; i>children.size()-maxChildren && i>=0; i--)
            {
                SuggestionTree tr = ((SuggestionTree) children.get(i));
                // A child whose word ends past the current position cannot take candidates for
                // that position, so it is skipped; children that end earlier are recursed into and
                // may pass the candidates on deeper.
                if(depth+tr.getWord().getLength()>current) continue;
                debugLog += "\n"+"Extending "+tr.getWord().getText()+" for character position "+(depth+tr.getWord().getLength());
                // Each child's returned bonus is added to this node's own bonus, so the bonus
                // grows with the subtree.
                bonus += tr.extend(current, possibleActions, maxWordScore, tr.getNode(), debug);
            }
        return bonus;
    }

    // Look up score in context of actual next path position
    int scoreWith(int base, SuggestionNode matchPos) {
        // Sort key for children: the node's score against matchPos plus the bonus from the last
        // extend.
        return node.computeScore(base, matchPos)+bonus;
    }

    public WordNode getWord() {
        return node.getWordNode();
    }

    public SuggestionNode getNode() { return node; }

    public List getChildren() {
        return children;
    }
}
