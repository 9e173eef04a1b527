package app.keyboard;

/**
 * Holds a selectable entry: a fixed label, Category and integer code, with a selected flag that
 * starts false.
 */
public class Option {
    private final String label;
    private final Category type;
    private boolean selected = false;
    private final Integer code;

    public Option(String label, Category type, int code) {
        this.type = type;
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public Category getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
