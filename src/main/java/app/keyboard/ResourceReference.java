package app.keyboard;

/**
 * A sticker folder named in a bundle's "StickureFolders" array: its key (ID), its title (Name)
 * and the key of its parent folder (PaFo). Import creates the folder under that key when no
 * folder has it yet.
 */
public class ResourceReference {

    private final String name;
    private final String title;
    private final String label;

    public ResourceReference(String name, String title, String label) {
        this.name = name;
        this.title = title;
        this.label = label;
    }

    /**
     * The folder's key.
     */
    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The parent folder's key.
     */
    public String getLabel() {
        return this.label;
    }
}
