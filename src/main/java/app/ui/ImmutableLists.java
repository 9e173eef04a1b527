/*
 * Copies a collection into a fresh list, throwing NullPointerException on any null element, and
 * returns it wrapped as unmodifiable, so later changes to the source don't show through.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
   public static List copyToUnmodifiableList(Collection source) {
      ArrayList copy = new ArrayList(source.size());

      for(Object element : source) {
         copy.add(Objects.requireNonNull(element));
      }

      return Collections.unmodifiableList(copy);
   }
}
