/*
 * Describes one export job and produces its output files. A job made with a name and a path
 * returns the file at that path; a job with only a name returns the image file for that name. A
 * job made from a Member renders the Member's owning keyboard to PNG in portrait, landscape or
 * both, as chosen by cycleMode. Each file name is reserved in the shared KeyboardBundle before it
 * is written. The owner is blocked while it is arranged and drawn, and it is always unblocked
 * afterwards.
 */
package app.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.core.FileUtils;
import app.core.StyleHelper;
import app.res.ResourceIds;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.KDHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExportJob {
    private final KeyboardBundle bundle;
    private String name = null;
    private String path = null;
    private String folder = "";
    private Member item = null;
    /**
     * The first constructor seeds this with its layout, and addLayout skips layouts already
     * present (by equals); matchesLayouts reads it.
     */
    private List layouts = new ArrayList();
    private boolean exported = false;
    private boolean hasImage = false;
    private int mode = 0; // 0: portrait, 1: landscape, 2: both

    public ExportJob(String name, KeyboardDesign layout, KeyboardBundle bundle) {
        this.name = name;
        layouts.add(layout);
        this.bundle = bundle;
    }

    public void addLayout(KeyboardDesign layout) {
        if (!layouts.contains(layout))
            layouts.add(layout);
    }

    /**
     * Steps mode 0 -> 1 -> 2 -> 0 and returns the new value; export renders one file for 0 or 1
     * and two for 2.
     */
    public int cycleMode() {
        if (mode == 0)
            mode = 1;
        else if (mode == 1)
            mode = 2;
        else mode = 0;
        return mode;
    }

    /**
     * A custom name wins; otherwise "owner - item", with an empty owner part when the Member has
     * no owner, or "" when there is no Member either.
     */
    public String getTitle() {
        return name == null ? item == null ? "" : String.format("%s - %s", item.getOwner() != null ? item.getOwner().getName() : "", item.getName()) : name;
    }

    /**
     * The path, then the name, short-circuit rendering, so each returns a one-element array
     * without touching mode.
     */
    public File[] export() {
        if (path != null) {
            return new File[] { FileUtils.getFileOrNull(path) };
        }
        else if (name != null) {
            return new File[] { FileUtils.getImageFile(name) };
        }

        // A slot stays null when no free file name is found or rendering throws, so callers must
        // expect null entries.
        File[] files = new File[mode == 2 ? 2 : 1];

        for (int j = 0; j < (mode == 2 ? 2 : 1); j++) {
            // In mode 2, pass j=0 renders portrait and j=1 renders landscape; otherwise both use
            // the single mode.
            int convertMode = mode == 2 ? j : mode;

            boolean canExport = false;
            String filename = "";
            // Tries base + timestamp, then base + " (1)" + timestamp, and so on up to 999,
            // skipping names already selected in the bundle; with no owner the loop never runs and
            // canExport stays false.
            for (int tries = 0; !canExport && tries < 1000 && item.getOwner() != null; tries++) {
                filename = item.getOwner().getName() + " - " + item.getName() + (tries == 0 ? "" : " (" + tries + ")") + FileUtils.currentDateTime() + ".png";
                if (!bundle.isSelected(filename))
                    canExport = true;
            }

            if (canExport) {
                boolean blocked = false;
                try {
                    // Registering the name first means another job run later finds it taken and
                    // picks a different suffix.
                    bundle.addSelected(filename);
                    File target = FileUtils.createEmptyFile(filename);
                    KeyboardView cv = new KeyboardView(KDHolder.getAppContext());
                    cv.setIsDesignMode(false);
                    cv.suspendDrawing();
                    // Portrait uses the screen's short side as width and landscape the long side,
                    // whatever the current orientation.
                    int width = convertMode == 0 ? Math.min(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight())
                            : Math.max(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight());
                    // A positive height is a percentage of the opposite side, a negative one a
                    // percentage of the same side: on 1080x2400, portrait 35 gives 2400*35/100 =
                    // 840, portrait -50 gives 50*1080/100 = 540.
                    int height = (int) (convertMode == 0
                            ? (item.getOwner().getKeyboardHeightPortrait() > 0 ? Math.max(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight()) * item.getOwner().getKeyboardHeightPortrait() : - item.getOwner().getKeyboardHeightPortrait() * Math.min(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight())) / 100f
                            : (item.getOwner().getKeyboardHeightLandscape() > 0 ? Math.min(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight()) * item.getOwner().getKeyboardHeightLandscape() : - item.getOwner().getKeyboardHeightLandscape() * Math.max(StyleHelper.getScreenWidth(), StyleHelper.getScreenHeight())) / 100f
                    );

                    item.getOwner().invalidate();
                    item.getOwner().setBlocked(true);
                    // Set only after setBlocked(true) so the finally block unblocks exactly when
                    // this code blocked the owner.
                    blocked = true;
                    item.getOwner().computeWidth(height, width);
                    item.getOwner().arrange(width, height, false, item, true, FileUtils.getLanguageCode(), 1, ResourceIds.imageExport);

                    // Extra rows equal to the top offset times density leave room for the offset
                    // that drawKeyboard is given below.
                    Bitmap b = Bitmap.createBitmap(width, (int) (height + item.getOwner().getTopOffset()*StyleHelper.density), Bitmap.Config.ARGB_8888);
                    b.eraseColor(0x00000000);

                    Canvas c = new Canvas(b);
                    c.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    cv.drawKeyboard(c, 0, item.getOwner(), item, item.getOwner().getTopOffset(), true, true);
                    cv.removeSelfFromViews();
                    item.getOwner().invalidate();
                    item.getOwner().setBlocked(false);
                    blocked = false;

                    FileOutputStream s = new FileOutputStream(target);
                    try {
                        b.compress(Bitmap.CompressFormat.PNG, 100, s);
                        s.flush();
                    }
                    finally {
                        s.close();
                    }
                    files[j] = target;
                }
                catch (Exception e) {
                    String error = e.getMessage();
                }
                finally {
                    // Covers exceptions thrown between blocking and the normal unblock, so the
                    // owner is not left blocked.
                    if (blocked) {
                        item.getOwner().invalidate();
                        item.getOwner().setBlocked(false);
                    }
                }
            }
        }

        return files;
    }

    public int getMode() {
        return mode;
    }

    public Member getItem() {
        return item;
    }

    public String getFolder() {
        return folder;
    }

    public String getPath() {
        return path;
    }

    /**
     * Scans every configuration, so the last one whose layout equals the Member's owner decides;
     * false with no Member or no match.
     */
    public boolean isEnabledFor(List configurations) {
        if (item == null)
            return false;

        boolean enabled = false;
        for (Object o : configurations) {
            KeyboardConfig c = (KeyboardConfig) o;
            if (c.getLayout().equals(item.getOwner()))
                enabled = c.isEnabled();
        }
        return enabled;
    }

    public boolean isImage() {
        return hasImage;
    }

    public boolean hasCustomName() {
        return name != null;
    }

    /**
     * True as soon as any configuration's layout is one of this job's layouts; an empty layout
     * list is always false.
     */
    public boolean matchesLayouts(List configurations) {
        if (layouts.size() <= 0)
            return false;
        for (Object o : configurations) {
            KeyboardConfig c = (KeyboardConfig) o;
            if (layouts.contains(c.getLayout()))
                return true;
        }
        return false;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported= exported;
    }

    /**
     * When the name already exists under "images", a unique folder name is derived and added to
     * the bundle's ignored set; otherwise folder stays "".
     */
    public ExportJob(String name, String path, KeyboardBundle bundle) {
        this.name = name;
        this.path = path;
        this.bundle = bundle;
        this.hasImage = FileUtils.fileExistsIn("images", name);
        if (hasImage) {
            this.folder = FileUtils.uniqueFileName("images", name, bundle);
            bundle.addIgnored(folder);
        }
    }

    /**
     * Sets neither name nor path, so export takes the rendering branch for this Member.
     */
    public ExportJob(Member item, KeyboardBundle bundle) {
        this.item = item;
        this.bundle = bundle;
    }
}
