package app.calc2;

import java.util.HashMap;

/**
 * One token of the word graph: a syllable-like chunk of the phrases in the word lists. Ids run 0,
 * 1, 2... in order of first appearance, and two nodes are equal when their texts are.
 */
public class WordNode {

    private final String text;
    private final int id;
    private final boolean singleWord;
    /**
     * Times the token was seen, counting the first.
     */
    private int count;
    /**
     * Sum of the phrase counts shared out to this token.
     */
    private int score = 0;
    private int bonus = 0;
    /**
     * Tokens that followed this one within a phrase -> the phrase they were first seen in.
     */
    private final HashMap links = new HashMap();

    public WordNode(String text, int count, int id, boolean singleWord) {
        this.text = text;
        this.count = count;
        this.id = id;
        this.singleWord = singleWord;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return text.length();
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }

    public int getScore() {
        return score;
    }

    public void addScore(int value) {
        score += value;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void incrementBonus() {
        bonus++;
    }

    /**
     * The first phrase that joined the two tokens is kept.
     */
    public void addLink(WordNode next, String phrase) {
        if (!links.containsKey(next))
            links.put(next, phrase);
    }

    public boolean isLinkedTo(WordNode next) {
        return links.containsKey(next);
    }

    /**
     * True when the token was first seen as a phrase of its own.
     */
    public boolean isSingleWord() {
        return singleWord;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WordNode && ((WordNode) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
