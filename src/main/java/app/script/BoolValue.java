package app.script;

public class BoolValue extends ExpressionValue {
    //Represents an unset value while temporary is set, otherwise a boolean that was explicitly set
    private boolean value;

    public BoolValue(boolean value) {
        this.value = value;
        super.temporary = false;
    }

    /**
     * Starts unset: getDisplayText shows NULL and getValue returns false until setValue clears
     * temporary.
     */
    public BoolValue() {
        super.temporary = true;
    }

    public String getDisplayText() {
        return (super.temporary) ? "NULL" : (value ? "TRUE" : "FALSE");
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
        super.temporary = false;
    }
}
