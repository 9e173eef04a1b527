/*
 * Indexes words by each adjacent letter pair and the offset where that pair occurs, in a fixed
 * three-level tree under one static root. The first letter's code keys a root child, the second
 * letter keys the next level, and the offset keys a leaf that holds the words. indexWord fills the
 * tree while the graph is built, lookupWords reads one leaf, and clearIndex drops everything below
 * the root. For example, the chunk "hal" is stored under h→a→0 and under a→l→1.
 */
package app.calc2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is either an inner node, with a children map, or a leaf, with a word list; the
 * other field stays null.
 */
public class BigramIndex {
    // Index of words by letter pair: first letter -> second letter -> offset -> words

    private SparseArray children;
    private List words;
    /**
     * The one shared root that every public method works on, so all callers see the same index.
     */
    private static final BigramIndex root = BigramIndex.createRoot();

    public static void indexWord(WordNode wn) {
        // Pairs character i with character i+1 for each i below getLength()-1, so a length below 2
        // adds nothing.
        for (int i = 0; i<wn.getLength()-1; i++) {
            int from = wn.getText().charAt(i);
            int to = wn.getText().charAt(i+1);
            // Returns child node of root for the character at position i
            BigramIndex rootNode = ((BigramIndex)root.getChildren().get(from));
            // When the root has no child for this first letter, addPath creates that child before
            // adding the rest of the path.
            if (rootNode == null) {
                root.addPath(from, to, i, wn);
            }
            else {
                rootNode.addChild(to, i, wn);
            }
        }
    }

    private void addPath(int from, int to, int offset, WordNode wn) {
        createNode(from).addChild(to, offset, wn);
    }

    private void addChild(int node, int offset, WordNode wn) {
        BigramIndex child = (BigramIndex) children.get(node);
        if(child==null)
            createIndexNode(node).addLeaf(offset, wn);
        else
            child.addLeaf(offset, wn);
    }

    /**
     * The offset keys the third level, whose nodes are leaves that carry the word lists.
     */
    private void addLeaf(int offset, WordNode wn) {
        BigramIndex child = (BigramIndex) children.get(offset);
        if(child==null)
            createLeafNode(offset).addWordToLeaf(wn);
        else
            child.addWordToLeaf(wn);
    }

    /**
     * A word already in the leaf is not added again, so indexing the same word twice leaves one
     * entry.
     */
    private void addWordToLeaf(WordNode wn) {
        if(!words.contains(wn))
            words.add(wn);
    }

    public static void clearIndex() {
        root.children.clear();
    }

    private BigramIndex createNode(int n) {
        BigramIndex node = new BigramIndex();
        node.children = new SparseArray();
        this.children.put(n, node);
        return node;
    }

    private BigramIndex createLeafNode(int n) {
        BigramIndex node = new BigramIndex();
        node.words = new ArrayList();
        this.children.put(n, node);
        return node;
    }

    private BigramIndex createIndexNode(int n) {
        BigramIndex node = new BigramIndex();
        node.children = new SparseArray();
        this.children.put(n, node);
        return node;
    }

    private static BigramIndex createRoot() {
        BigramIndex node = new BigramIndex();
        node.children = new SparseArray();
        return node;
    }

    private SparseArray getChildren() {
        return children;
    }

    private List getWords() {
        return words;
    }

    /**
     * Returns a new list of the words stored under the key's two characters at offset i, or an
     * empty list when any of the three levels is missing; a caller may change the result without
     * touching the index.
     */
    public static List lookupWords(PathNode pn, int i) {
        List words = new ArrayList();
        int from = pn.getFirstChar();
        int to = pn.getSecondChar();
        // Specific offset needed for lookup
        if(root.getChildren().indexOfKey(from)>-1
                && ((BigramIndex) root.getChildren().get(from)).getChildren().indexOfKey(to)>-1
                && ((BigramIndex) ((BigramIndex) root.getChildren().get(from)).getChildren().get(to))
                .getChildren().indexOfKey(i)>-1) {
            List cellWords = ((BigramIndex) ((BigramIndex) ((BigramIndex) root.getChildren().get(from))
                    .getChildren().get(to)).getChildren().get(i)).getWords();
            words.addAll(cellWords);
        }
        return words;
    }
}
