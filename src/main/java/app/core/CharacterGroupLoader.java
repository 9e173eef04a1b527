/*
 * Defers DesignerApp.initCharacterGroupsFor: the app, the name cache map and the activity, kept
 * from construction, are handed to it in that order on whatever thread runs this.
 */
package app.core;

import java.util.HashMap;

import de.renrivia.keyboarddesigner.MainActivity;

public final class CharacterGroupLoader implements Runnable {
    public final DesignerApp app;
    public final HashMap nameCache;
    public final MainActivity activity;

    public CharacterGroupLoader(DesignerApp app, HashMap nameCache, MainActivity activity) {
        this.app = app;
        this.nameCache = nameCache;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DesignerApp.initCharacterGroupsFor(this.app, this.nameCache, this.activity);
    }
}
