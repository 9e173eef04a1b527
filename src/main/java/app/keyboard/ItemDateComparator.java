package app.keyboard;

import java.util.Comparator;

/**
 * Comparateur de touches qui délègue à KeyboardDesign.compareByLabel.
 */
public final class ItemDateComparator
  implements Comparator {
  public ItemDateComparator() {
  }

  @Override
  public final int compare(Object a, Object b) {
    // Throws ClassCastException unless both arguments are KeyboardKey instances.
    return KeyboardDesign.compareByLabel((KeyboardKey) a, (KeyboardKey) b);
  }
}
