/*
 * Orders Option objects by casting both arguments and delegating to
 * KeyboardBundle.compareStickers; anything that is not an Option fails the cast.
 */
package app.keyboard;

import java.util.Comparator;

public final class ItemComparator2 implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return KeyboardBundle.compareStickers((Option) first, (Option) second);
    }
}
