package app.keyboard;

import app.core.FileUtils;

import java.io.File;

/**
 * Refers to a font file by name, optionally with an explicit path; getFile uses the path when one
 * is given and otherwise looks the name up with findFontFile.
 */
public class ResourceRef {
    private final KeyboardBundle bundle;
    private String fileName;
    private String path = null;
    private String subfolder = "";
    private boolean active = false;
    private boolean exists = false;

    public ResourceRef(String fileName, KeyboardBundle bundle) {
        this.fileName = fileName;
        this.bundle = bundle;
    }

    public File getFile() {
        return path != null ? FileUtils.getFileOrNull(path) : FileUtils.findFontFile(fileName);
    }

    public String getFileName() {
        return fileName;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Only this constructor sets exists; when the font name already exists, a unique subfolder
     * name is derived and added to the bundle's ignored set.
     */
    public ResourceRef(String fileName, String path, KeyboardBundle bundle) {
        this.fileName = fileName;
        this.path = path;
        this.bundle = bundle;
        this.exists = FileUtils.fileExistsIn("fonts", fileName);
        if (exists) {
            this.subfolder = FileUtils.uniqueFileName("images", fileName, bundle);
            bundle.addIgnored(subfolder);
        }
    }
}
