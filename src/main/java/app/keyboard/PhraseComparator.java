/*
 * Orders Phrase objects by delegating to WordList.compareWords. Any non-Phrase argument throws
 * ClassCastException.
 */
package app.keyboard;

import java.util.Comparator;

public final class PhraseComparator
    implements Comparator
{
    @Override
    public final int compare(Object phrase1, Object phrase2)
    {
        return WordList.compareWords((Phrase)phrase1, (Phrase)phrase2);
    }
}
