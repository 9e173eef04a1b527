package de.renrivia.keyboarddesigner.Controls;

/**
 * Ends a change of the floating keyboard's position. The position itself is stored by
 * KeyboardDatabase.saveKeyboardXyz; the designer's keyboards are then drawn again at it.
 */
public abstract class KeyboardPositioner {

    public static void finish() {
        KeyboardView.invalidateMainView();
    }
}
