/*
 * Pairs a label with an int score. Natural ordering puts higher scores first, for example 9 before
 * 4.
 */
package app.core;

public class ScoredItem implements Comparable {

    public int score;
    public String label;

    public ScoredItem(int score, String label){
        this.score = score;
        this.label = label;
    }

    @Override
    public int compareTo(Object other) {
        return ((ScoredItem) other).score - score;
    }
}
