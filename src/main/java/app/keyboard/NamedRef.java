package app.keyboard;

/**
 * Holds a display title together with the keyboard bundle it was created for.
 */
public class NamedRef {
    private final KeyboardBundle bundle;
    private String title;

    public NamedRef(String title, KeyboardBundle bundle) {
        this.title = title;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }
}
