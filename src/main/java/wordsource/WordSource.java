package wordsource;

/**
 * Told about words the user adds to a word list, so a copy kept elsewhere can follow. A list has
 * none unless one is set with WordList.setSource.
 */
public interface WordSource {
    void onWordAdded(String word, int weight);
}
