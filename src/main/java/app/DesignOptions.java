package app;

/**
 * Names of the options a design can carry for the keyboard service.
 */
public abstract class DesignOptions {

    /**
     * The current design is cleared and picked again each time the keyboard is shown.
     */
    public static final String reloadOnShow = "reloadOnShow";
}
