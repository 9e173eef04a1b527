package app.keyboard;

import java.util.Comparator;

/**
 * Comparateur de touches qui délègue à KeyboardDesign.compareByText.
 */
public final class ItemNameComparator
  implements Comparator {
  public ItemNameComparator() {
  }

  @Override
  public final int compare(Object a, Object b) {
    // Throws ClassCastException unless both arguments are KeyboardKey instances.
    return KeyboardDesign.compareByText((KeyboardKey) a, (KeyboardKey) b);
  }
}
