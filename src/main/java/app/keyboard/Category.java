/*
 * Models one node in a tree of keyboard sticker folders: fixed built-in folders created once by
 * initCategories, plus user folders loaded with only a parent key and linked later by
 * resolveParent. Each node keeps an ordered child list whose positions are mirrored into each
 * child's order value, and for keys longer than 15 characters into FileStore, whenever moveUp,
 * sortChildren, reindexChildren or setOrder change them. getData lazily loads a folder's page from
 * stored JSON. getIconFor picks an icon by type, and for type 0 either returns a cached preview or
 * returns a placeholder while a background thread renders the real preview, saves it and posts it
 * to the ImageView on the main thread.
 */
package app.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.FileStore;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.PooledItem;
import app.core.StickureDrawer;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.ResourceIds2;
import app.ui.PanelDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String key;
    private String title;
    private final int type;
    private String parentKey;
    private Bitmap thumbnail = null;
    /**
     * Raw list holding only Category objects; its index order is the display order that the order
     * field tracks.
     */
    private List children = new ArrayList();
    private Category parent;
    private int order;
    private KeyboardPage2 data;
    /**
     * Set by getIconFor before a render thread starts and cleared by renderThumbnail, so at most
     * one render per instance is queued at a time.
     */
    private boolean thumbnailLoading = false;
    /**
     * Shared built-in folders and icon bitmaps; they are filled once per process and reused by
     * every instance.
     */
    private static List allCategories;
    private static Category rootCategory;
    private static Category stickuresCategory;
    private static Category elementsCategory;
    private static Category elementsFirst;
    private static Category elementsSecond;
    private static Category elementsThird;
    private static Bitmap elementIcon;
    private static Bitmap firstIcon;
    private static Bitmap secondIcon;
    private static Bitmap stickerIcon;
    private static Bitmap sendIcon;
    private static Category sendCategory;
    private static Category deletedCategory;
    public static int compareCategories(Category left, Category right) {
        return compareByOrder(left, right);
    }
    public static void renderInto(Category ctx, ImageView target) {
        ctx.renderThumbnail(target);
    }
    public static void setViewBitmap(ImageView view, Bitmap bmp) {
        applyBitmap(view, bmp);
    }

    public Category(String key, String title, int type, String parentKey, int order) {
        this(key, title, type, parentKey, null, order, null);
    }

    public Category(String key, String title, int type, String parentKey, int order, KeyboardPage2 data) {
        this(key, title, type, parentKey, null, order, data);
    }

    public Category(String key, String title, int type, Category parent, int order) {
        this(key, title, type, "", parent, order, null);
    }

    /**
     * Every other constructor delegates here, so a non-null parent always lists the new node as
     * its last child and non-null data always points back at this folder.
     */
    public Category(String key, String title, int type, String parentKey, Category parent, int order, KeyboardPage2 data) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.parentKey = parentKey;
        this.parent = parent;
        if (parent != null) {
            parent.addChild(this, false);
        }
        this.order = order;
        this.data = data;
        if (data != null) {
            data.setFolder(this);
        }
    }

    /**
     * Takes its place in the parent's order: the order becomes its index among the parent's
     * children.
     */
    public void refresh() {
        // Each of the three checks guards the indexOf call, so a node without a parent or not yet
        // attached keeps its current order.
        if (this.parent != null && this.parent.children != null && this.parent.children.contains(this)) {
            this.setOrder(this.parent.children.indexOf(this));
        }
    }

    /**
     * Posts a rendered preview to its image view.
     */
    private static final class ThumbnailSetter implements Runnable {
        private final ImageView target;
        private final Bitmap bitmap;

        ThumbnailSetter(ImageView target, Bitmap bitmap) {
            this.target = target;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Category.setViewBitmap(this.target, this.bitmap);
        }
    }

    /**
     * Renders a category's preview on its own thread.
     */
    private static final class BitmapSetter implements Runnable {
        private final Category category;
        private final ImageView target;

        BitmapSetter(Category category, ImageView target) {
            this.category = category;
            this.target = target;
        }

        @Override
        public void run() {
            Category.renderInto(this.category, this.target);
        }
    }

    /**
     * Orders categories by their order value.
     */
    private static final class ItemComparator implements java.util.Comparator {
        @Override
        public int compare(Object left, Object right) {
            return Category.compareCategories((Category) left, (Category) right);
        }
    }

    public static String getStickuresName() {
        return "STICKURES";
    }
    /**
     * Runs on the BitmapSetter thread, so the ImageView is only touched through runOnMain; null
     * data is drawn with an inner width of 0.
     */
    private void renderThumbnail(ImageView target) {
        KeyboardPage2 data = this.getData();
        final int size = KeyboardPage2.PANEL_WIDTH;
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        boolean result = StickureDrawer.drawThumbnail(canvas, data, data == null ? 0 : data.getInnerWidth(), PooledItem.createSentinel());
        // A failed draw leaves no cached file, and because the loading flag is still cleared
        // below, the next getIconFor call starts a fresh attempt.
        if (result) {
            this.saveCachedBitmap(bitmap);
            if (target != null) {
                DesignerApp.runOnMain(new ThumbnailSetter(target, bitmap));
            }
        }
        thumbnailLoading = false;
    }

    private static void applyBitmap(ImageView target, Bitmap bmp) {
        target.setImageBitmap(bmp);
    }

    private static int compareByOrder(Category left, Category right) {
        // Boxed compareTo avoids the overflow a subtraction of two ints could produce; equal
        // orders compare as 0, and the stable Collections.sort then keeps their list order.
        return Integer.valueOf(left.order).compareTo(Integer.valueOf(right.order));
    }

    /**
     * The depth cap of 20 stops runaway recursion on a very deep or cyclic parent chain and yields
     * an empty prefix instead.
     */
    private String buildPath(int depth) {
        if (depth > 20) {
            return "";
        }
        // Stops one level below the root, so the root's empty title never appears. For a folder
        // "Cats" under the stickures folder, this returns the stickures title, then "/Cats".
        if (parent != null && parent.parent != null) {
            return parent.buildPath(depth + 1) + "/" + title;
        }
        return title;
    }

    /**
     * Centres the bitmap on a panel-sized canvas over a circle; for example, a 200 px canvas and a
     * 120 px bitmap give offsets of 40 px, which are divided by density like the circle's
     * coordinates before drawing.
     */
    private Bitmap frameBitmap(Bitmap bmp) {
        int size = KeyboardPage2.PANEL_WIDTH;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = (size / StyleHelper.density) / 2.0f;
        StyleHelper.drawCircleScaled(canvas, radius, radius, radius / 2.0f, StyleHelper.getPaint(37));
        float x = (float) (result.getWidth() - bmp.getWidth()) / 2.0f;
        float y = (float) (result.getHeight() - bmp.getHeight()) / 2.0f;
        StyleHelper.drawBitmapSafe(canvas, bmp, x / StyleHelper.density, y / StyleHelper.density, null);
        return result;
    }

    /**
     * Places the drawable at half the canvas width minus half the touch target size and makes it
     * one launcher icon wide, so its centre only lines up when those two sizes match.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int size = KeyboardPage2.PANEL_WIDTH;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = (size / StyleHelper.density) / 2.0f;
        StyleHelper.drawCircleScaled(canvas, radius, radius, radius / 2.0f, StyleHelper.getPaint(37));
        int bmpW = result.getWidth() / 2;
        float offset = (float) bmpW - ((float) StyleHelper.getTouchTargetSizeDp() / 2.0f);
        int start = (int) offset;
        int end = start + StyleHelper.getLauncherIconSize();
        drawable.setBounds(start, start, end, end);
        drawable.draw(canvas);
        return result;
    }

    /**
     * Builds the fixed tree once: the root, then four folders under it with orders 1 to 4, then
     * three element sub-folders with empty keys. A later call adds nothing to items.
     */
    public static void initCategories(List items) {
        if (allCategories == null) {
            allCategories = new ArrayList();
            // rootCategory is still null on this first call, so the root ends up with no parent.
            rootCategory = new Category("ROOT", "", 4, rootCategory, 0);
            allCategories.add(rootCategory);
            elementsCategory = new Category("ELEMENTS", StringResources.getString2(ResourceIds2.elementsTitle), 2, rootCategory, 1);
            allCategories.add(elementsCategory);
            stickuresCategory = new Category("STICKURES", StringResources.getString2(ResourceIds2.stickuresTitle), 3, rootCategory, 2);
            allCategories.add(stickuresCategory);
            sendCategory = new Category("SEND", StringResources.getStringWithInt(ResourceIds2.sendTitle, KeyboardDatabase.getHistoryLimit()), 5, rootCategory, 3);
            allCategories.add(sendCategory);
            deletedCategory = new Category("DELETED", StringResources.getStringWithInt(ResourceIds2.deletedTitle, KeyboardDatabase.getHistoryLimit()), 6, rootCategory, 4);
            allCategories.add(deletedCategory);
            // Empty keys mean getData never loads anything for these folders and setOrder never
            // persists their position.
            elementsFirst = new Category("", StringResources.getString2(ResourceIds2.elementsFirstTitle), 10, elementsCategory, 0);
            allCategories.add(elementsFirst);
            elementsSecond = new Category("", StringResources.getString2(ResourceIds2.elementsSecondTitle), 11, elementsCategory, 1);
            allCategories.add(elementsSecond);
            elementsThird = new Category("", StringResources.getString2(ResourceIds2.elementsThirdTitle), 20, elementsCategory, 2);
            allCategories.add(elementsThird);
            items.addAll(allCategories);
        }
    }

    public static String getPathPrefix() {
        return "./";
    }

    public static Category getStickuresCategory() {
        return stickuresCategory;
    }

    public static Category getElementsCategory() {
        return elementsCategory;
    }

    public static Category getDeletedCategory() {
        return deletedCategory;
    }

    public static Category getSendCategory() {
        return sendCategory;
    }

    /**
     * Each icon getter caches its bitmap in a static field on first use; a drawable that cannot be
     * loaded leaves the field null, so the load is tried again on the next call.
     */
    private Bitmap getFirstIcon() {
        if (firstIcon == null) {
            firstIcon = this.frameBitmap(StyleHelper.loadScaledResourceBitmap(DrawableResIds.firstIcon, StyleHelper.getLauncherIconSize(), StyleHelper.getLauncherIconSize()));
        }
        return firstIcon;
    }

    private Bitmap getSecondIcon() {
        if (secondIcon == null) {
            secondIcon = this.frameBitmap(StyleHelper.loadScaledResourceBitmap(DrawableResIds.secondIcon, StyleHelper.getLauncherIconSize(), StyleHelper.getLauncherIconSize()));
        }
        return secondIcon;
    }

    private Bitmap getElementIcon() {
        if (elementIcon == null) {
            Drawable drawable = StyleHelper.getScaledDrawable(DrawableResIds.elementIcon, StyleHelper.getLauncherIconSize(), StyleHelper.getLauncherIconSize());
            StyleHelper.tintDrawable(drawable, StyleHelper.getPaint(23));
            elementIcon = drawable == null ? null : drawableToBitmap(drawable);
        }
        return elementIcon;
    }

    private Bitmap getStickerIcon() {
        if (stickerIcon == null) {
            Drawable drawable = StyleHelper.getScaledDrawable(DrawableResIds.stickerIcon, StyleHelper.getTouchTargetSizeDp(), StyleHelper.getTouchTargetSizeDp());
            StyleHelper.tintDrawable(drawable, StyleHelper.getPaint(23));
            stickerIcon = drawable == null ? null : drawableToBitmap(drawable);
        }
        return stickerIcon;
    }

    private Bitmap getSendIcon() {
        if (sendIcon == null) {
            sendIcon = this.frameBitmap(StyleHelper.loadScaledResourceBitmap(DrawableResIds.sendIcon, StyleHelper.getLauncherIconSize(), StyleHelper.getLauncherIconSize()));
        }
        return sendIcon;
    }

    private Bitmap readCachedBitmap() {
        return FileStore.loadStickurePreview(this.key);
    }

    private void saveCachedBitmap(Bitmap bitmap) {
        FileStore.saveStickurePreview(this.key, bitmap);
    }

    public KeyboardPage2 getData() {
        // Loads only once: after a successful parse, data is non-null and this block is skipped.
        if (this.data == null && this.key != null && key.length() > 0) {
            try {
                String folderJson = FileStore.loadStickureJson(this.key);
                // An empty stored string means no saved page, and data stays null.
                if (folderJson.length() > 0) {
                    this.data = new KeyboardPage2(new JSONObject(folderJson));
                    this.data.setFolder(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.data;
    }

    public int getType() {
        return type;
    }

    public boolean isBuiltIn() {
        // ROOT is not in this list, and neither are the empty-keyed element sub-folders.
        return key.equals("DELETED") || key.equals("ELEMENTS") || key.equals("SEND") || key.equals("STICKURES");
    }

    public boolean isInDeleted() {
        return this.parent != null && this.parent.getKey().equals("DELETED");
    }

    public boolean isInDeletedOrSend() {
        return this.parent != null && (this.parent.getKey().equals("DELETED") || this.parent.getKey().equals("SEND"));
    }

    public boolean isInSend() {
        return this.parent != null && this.parent.getKey().equals("SEND");
    }

    /**
     * Swaps this node with its previous sibling and writes both new positions to FileStore. For
     * example, index 2 becomes 1 and the sibling moves from 1 to 2. It returns the new index, or
     * -1 if the node is already first or is not in its parent's list.
     */
    public int moveUp() {
        if (this.parent != null && this.parent.children != null && this.parent.children.contains(this)) {
            int index = this.parent.children.indexOf(this);
            if (index > 0) {
                index--;
                Category prev = (Category) this.parent.children.get(index);
                this.parent.children.remove(this);
                this.parent.children.add(index, this);
                this.order = this.parent.children.indexOf(this);
                prev.order = prev.parent.children.indexOf(prev);
                FileStore.saveStickurePosition(this.getKey(), this.parent.children.indexOf(this));
                FileStore.saveStickurePosition(prev.getKey(), prev.parent.children.indexOf(prev));
                // The re-sort keeps the list consistent with the order values just assigned.
                this.parent.sortChildren();
                PanelDialog.setIndex(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Adding a child already in the list does nothing, so calling this again with addFirst set
     * does not move an existing child to the front.
     */
    public void addChild(Category category, boolean addFirst) {
        if (this.children == null) {
            this.children = new ArrayList();
        }
        if (!this.children.contains(category)) {
            if (addFirst) {
                this.children.add(0, category);
            } else {
                this.children.add(category);
            }
        }
    }

    /**
     * Second phase of loading: an unknown parent key falls back to the stickures folder, and
     * clearing parentKey makes later calls do nothing. The node is not removed from any earlier
     * parent's list here.
     */
    public void resolveParent(HashMap hashMap) {
        if (this.parentKey != null && !this.parentKey.isEmpty()) {
            if (hashMap.containsKey(this.parentKey)) {
                this.parent = (Category) hashMap.get(this.parentKey);
            } else {
                this.parent = Category.getStickuresCategory();
            }
            if (this.parent != null) {
                this.parent.addChild(this, false);
            }
            this.parentKey = "";
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String category) {
        this.title = category;
    }

    /**
     * Removing the node from its old parent first keeps it in only one child list; category must
     * be non-null because addChild is called on it.
     */
    public void setParent(Category category, boolean addFirst) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = category;
        category.addChild(this, addFirst);
    }

    /**
     * Only keys longer than 15 characters are persisted, which excludes every built-in key, so
     * fixed folders never write their positions to FileStore.
     */
    public void setOrder(int order) {
        if (this.order != order && this.key != null && this.key.length() > 15) {
            FileStore.saveStickurePosition(this.key, order);
        }
        this.order = order;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setData(KeyboardPage2 data) {
        this.data = data;
    }

    /**
     * After sorting by order, each child's order is reset to its index, which closes any gaps or
     * duplicates; for example, orders 0, 5, 5 become 0, 1, 2.
     */
    public void sortChildren() {
        if (this.children != null) {
            Collections.sort(this.children, new ItemComparator());
            for (Category item : (List<Category>)this.children) {
                item.setOrder(this.children.indexOf(item));
            }
        }
    }

    /**
     * Starts at index 1, so the first child's order is left unchanged; each other child whose
     * order differs from its index gets that index and has it saved again.
     */
    public void reindexChildren() {
        for (int i = 1; i < this.children.size(); i++) {
            if (((Category) this.children.get(i)).getOrder() != i) {
                ((Category) this.children.get(i)).setOrder(i);
                FileStore.saveStickurePosition(((Category) this.children.get(i)).getKey(), i);
            }
        }
    }

    /**
     * The key is the compact date-time text followed directly by the generated id, with no
     * separator.
     */
    public void generateKey() {
        String date = FileUtils.compactDateTimeMillis();
        String appId = AppId.generate().toString();
        key = date + "" +  (appId + "");
    }

    public String getPath() {
        return Category.getPathPrefix() + this.buildPath(0);
    }

    public List getChildren() {
        return this.children;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Only keys exactly 53 characters long are treated as generated. Their first 17 characters
     * hold the date-time text that generateKey put at the start, and that text is formatted for
     * the current locale.
     */
    public String getCodeKey() {
        if (key.length() != 53) {
            return "";
        }
        return FileUtils.formatDateLocale(this.key.substring(0, 17), KDHolder.getAppContext());
    }

    public String getTitle() {
        return this.title;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public Category getParent() {
        return this.parent;
    }

    public int getOrder() {
        return this.order;
    }
    /**
     * Types 5 and 6 share the send icon, as do types 1 to 3 further down; type 20 gets the sticker
     * icon and 21 to 24 the element icon. Any other type, including the root's 4, gets null.
     */
    public Bitmap getIconFor(ImageView target) {
        if (this.type == 5 || this.type == 6) {
            return this.getSendIcon();
        }
        if (this.type == 10) {
            return this.getFirstIcon();
        }
        if (this.type == 11) {
            return this.getSecondIcon();
        }
        if (this.type == 0) {
            Bitmap thumb = readCachedBitmap();
            // If no cached preview exists and a render is already running, thumb stays null and
            // null is returned until the render finishes.
            if (thumb == null && !thumbnailLoading) {
                thumbnailLoading = true;
                // Placeholder returned while the real preview is rendered on a separate thread
                int size = KeyboardPage2.PANEL_WIDTH;
                thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(thumb);
                StickureDrawer.drawPreview(canvas);
                String text = StringResources.getSymbol(71).toString();
                StyleHelper.drawTextSafe(canvas, text, StyleHelper.scaleToDp((float) size) / 2.0f, StyleHelper.scaleToDp((float) size) / 2.0F, StickureDrawer.getLabelPaint());
                // The thread renders the real preview, caches it under this key and replaces the
                // placeholder in target; later calls read that cached file.
                Thread thread = new Thread(new BitmapSetter(this, target));
                thread.start();
            }
            return thumb;
        }
        if (this.type != 1 && this.type != 2 && this.type != 3) {
            switch (this.type) {
                case 20:
                    return this.getStickerIcon();
                case 21:
                case 22:
                case 23:
                case 24:
                    return this.getElementIcon();
            }
        } else {
            return this.getSendIcon();
        }
        return null;
    }

    /**
     * A folder shows its stickers at full size.
     */
    public double getScale() {
        return 100.0d;
    }
}
