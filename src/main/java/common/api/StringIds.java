package common.api;

/**
 * Identifiant de ressource de chaîne.
 */
public abstract class StringIds {
  // attributes
  public static int stringResId = 2132017779;
}
