package app.keyboard;

import java.util.Comparator;

/**
 * Comparateur de touches qui délègue à KeyboardDesign.compareByDefault.
 */
public final class ItemOrderComparator
  implements Comparator {
  public ItemOrderComparator() {
  }

  @Override
  public final int compare(Object a, Object b) {
    // Throws ClassCastException unless both arguments are KeyboardKey instances.
    return KeyboardDesign.compareByDefault((KeyboardKey) a, (KeyboardKey) b);
  }
}
