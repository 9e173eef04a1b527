/*
 * Keeps a static registry of candidate words for each swipe position, along with a static
 * suggestion tree built from them. register records a word whose first letter pair matched the key
 * at a position. matchKeys credits earlier candidates whose later letter pairs match newer keys,
 * expandTree grows the tree at a position, and collectColumns reads ranked words back level by
 * level. reset clears both between swipes, and each node caches its score against the predecessor
 * it was last scored with.
 */
package app.calc2;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SuggestionNode {

    /**
     * Matched PathNodes keyed 0, 1, 2, … in the order they were added; key 0 is the pair that
     * registered the word.
     */
    private final SparseArray matches = new SparseArray();
    private final WordNode word;
    /**
     * Starts at 2 for the registering pair and grows by one for each further matched pair.
     */
    private int depth;
    /**
     * -1 marks the cached score as stale.
     */
    private int cachedScore = -1;
    private int penaltyCount = 0;
    /**
     * Id of the predecessor word the cached score was computed for, or -1.
     */
    private int lastGroup = -1;
    private String scoreText = "";
    public static String debugInfo = "";
    public static SuggestionNode lastNode = null;

    public static void reset() {
        nodesByPosition.clear();
        columns.getChildren().clear();
    }

    /**
     * Swipe position → list of SuggestionNodes registered at that position.
     */
    private static final SparseArray nodesByPosition = new SparseArray();

    public static void register(int position, PathNode pn, WordNode wn) {
        if(nodesByPosition.indexOfKey(position)<0)
            nodesByPosition.put(position, new ArrayList());
        ((List) nodesByPosition.get(position)).add(new SuggestionNode(pn, wn));
    }

    public static void expandTree(int position, int maxFreq, boolean fullInfo) {
        SuggestionTree.clearDebugLog();
        // When nothing is registered at this position, extend receives null, adds no children and
        // does not recurse.
        columns.extend(position, (List) nodesByPosition.get(position), maxFreq, null, fullInfo);
    }

    /**
     * Root of the suggestion tree: it has a null node and depth 0.
     */
    private static final SuggestionTree columns = new SuggestionTree(null, 0, 0, null);

    // Child index to follow at each column level
    private static final List fallbackPath = new ArrayList() {
        {
            Integer zero = 0;
            add(zero);
            add(zero);
            add(zero);
            add(zero);
            add(zero);
            add(zero);
            add(zero);
            add(zero);
            add(zero);
        }
    };

    // Returns one list of suggestions per column level
    public static List collectColumns(int maxFreq, int size) {
        // Follows one path down the tree. At each level it adds the best children, up to six, then
        // descends into the child whose index fallbackPath gives, which is 0 at every level. It
        // stops after nine levels, or at the first level with too few children; that level's list
        // is still added, so the result holds one to nine lists.
        List words = new ArrayList();
        lastNode = null;
        SuggestionTree root = columns;
        // debugInfo is restarted for each collection.
        debugInfo = "\n "+0+" Number of columns: " + columns.getChildren().size() + "\n";
        int i;
        for (i = 0; i<fallbackPath.size(); i++) {
            words.add(collectRecent(root, 7));
            if(root.getChildren().size()>(int) fallbackPath.get(i)) {
                root = (SuggestionTree) root.getChildren().get((int) fallbackPath.get(i));
                debugInfo += "\n "+(i+1)+" Number of columns: " + root.getChildren().size() + "\n";
            } else {
                debugInfo += "\n "+(i+1)+" Number of columns: no columns" + "\n";
                break;
            }
        }
        return words;
    }

    /**
     * Children are sorted ascending by score, so walking down from the last yields the best first.
     * At most depth - 1 entries are taken: 10 children give indexes 9 to 4, and 3 children give 2,
     * 1 and 0.
     */
    private static List collectRecent(SuggestionTree root, int depth) {
        List list = new ArrayList();
        for (int i =root.getChildren().size()-1; i>root.getChildren().size()-depth && i>=0; i--)
            list.add(((SuggestionTree) root.getChildren().get(i)).getNode());
        return list;
    }

    private SuggestionNode(PathNode pn, WordNode word) {
        matches.put(0, pn);
        this.word = word;
        this.depth = 2;
    }

    private void addMatch(PathNode pn) {
        depth++;
        // Using size() as the key appends after the last match, because the keys run 0..size-1
        // without gaps.
        this.matches.put(matches.size(), pn);
        // Clearing the cache makes the next computeScore include the new pair's weight.
        resetScore();
    }

    /**
     * Checks every candidate registered at each of the five earlier positions, for each key with
     * the last one first. A word whose two letters at offset (current position minus earlier
     * position) equal a key gains that key as a match.
     */
    public static void matchKeys(List lastKeys, int position) {
        // Go through all candidate keys

        for (int column = lastKeys.size() - 1; column >= 0; column--) {
            // Look up to five positions back
            for (int bounds = position - 1; bounds >= 0 && bounds>position-6; bounds--) {
                // For example, a word registered at position 3 while the position is 5 is checked
                // at offset 2, so "hallo" matches the key "ll". Words shorter than offset+2 are
                // skipped.
                int offset = position - bounds;

                // Positions with no registered list are skipped; an exception on one candidate is
                // logged and the loop continues.
                if(nodesByPosition.indexOfKey(bounds)==-1 || nodesByPosition.get(bounds)==null) continue;
                for (Object p : (List) nodesByPosition.get(bounds)) {
                    try {
                        int len = ((SuggestionNode) p).word.getText().length();
                        if (len>=offset+2
                                && ((SuggestionNode) p).word.getText().substring(offset, offset + 2)
                                .equals(((PathNode) lastKeys.get(column)).getKey())) {
                            ((SuggestionNode) p).addMatch((PathNode) lastKeys.get(column));
                        }
                    }
                    catch (Exception e) {
                        Log.w("SuggestionNode", "Key matching failed for a candidate", e);
                    }
                }
            }
        }
    }

    private void resetScore() {
        cachedScore = -1;
    }

    public int computeScore(int maxFreq, SuggestionNode lastMatch) {
        // Recomputes when the cache is stale or when the predecessor word differs from the one
        // last used; a null lastMatch reuses whatever score is cached.
        if(cachedScore==-1 || (lastMatch!=null && lastGroup!=lastMatch.getWordNode().getId())) {

            // Prefer words frequently connected to a specific given predecessor
            int transiton = lastMatch==null? 0 : (int) WordSuggester.getEdgeWeight(word, lastMatch.getWordNode());
            // Transition share as a percent of the largest transition count, plus 50 when any
            // transition exists; a count of 2 against a maximum of 4 gives 50+50 = 100.
            int matchTran = (int) ((transiton / (float) WordSuggester.getMaxCount())*100)+(transiton>0? 50 : 0);

            // Word count as a percent of maxFreq; a count of 3 against 6 gives 50.
            int matchFreq = word==null? 0 : (int) (((float)word.getCount()/maxFreq)*100);
            // Sums the weights of all matched pairs, so every extra matched pair raises the score.
            int posit = 0;
            for(int i=0; i<matches.size(); i++)
                posit+=((PathNode) matches.valueAt(i)).getWeight();
            // Penalize words whose letter pairs were not all matched
            if (word != null && matches.size()<word.getLength()-1)
                posit-=100;

            // Word score scaled to 0–10 against getMaxLength(); 40 out of 80 gives 5.
            int stringLen = word==null? 0 : (int) (((float)word.getScore()/ WordSuggester.getMaxLength()) *10);

            // A positive penaltyCount adds a flat 300.
            cachedScore = matchFreq +posit +matchTran +stringLen +(penaltyCount>0?300:0);
            lastGroup = lastMatch==null?-1:lastMatch.getWordNode().getId();
            // scoreText records the total, each part, the depth and the raw transition count, then
            // the first pair's description.
            scoreText =
            String.format("%d=%d+%d+%d+%d+%d | %d,C:%d ", cachedScore, posit, matchFreq, matchTran, stringLen, (penaltyCount>0?300:0), depth, transiton)
                    +((PathNode) matches.get(0)).getDescription();
        }
        return cachedScore;
    }

    public String getScoreText() {
        return scoreText;
    }

    public int getScore() {
        return cachedScore;
    }

    public WordNode getWordNode() {
        return word;
    }

    public int getWordLength() { return word==null?0:word.getLength(); }

    public String getWordText() { return word==null?"":word.getText(); }

    public String getLabel() { return word==null?"":word.getText()+" ("+getScoreText()+")"; }
}
