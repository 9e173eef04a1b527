/*
 * Describes selectable keyboard themes, each an id, an English and a German name, and resource ids
 * for a background and an icon. A fixed list of themes is built lazily the first time getThemes is
 * called and reused afterwards. Each theme decodes its background and icon bitmaps on first access
 * and caches them on the instance, so later calls return the same Bitmap without reloading.
 */
package app.keyboard;

import android.graphics.Bitmap;

import app.core.StyleHelper;
import app.res.ColorResIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KeyboardTheme {

    /**
     * Shared by all callers; stays null until the first getThemes call fills it.
     */
    private static List themes;
    private Bitmap background;
    int backgroundRes;
    private Bitmap icon;
    int iconRes;
    private String name;
    private String localizedName;
    private String uuid;

    public KeyboardTheme(String uuid, String name, String localizedName, int backgroundRes, int iconRes)
    {
        this.uuid = uuid;
        this.name = name;
        this.localizedName = localizedName;
        this.backgroundRes = backgroundRes;
        this.iconRes = iconRes;
    }

    /**
     * Later calls return the same list object, so changes a caller makes to it are seen by every
     * other caller.
     */
    public static List getThemes()
    {
        if (themes == null)
        {
            themes = new ArrayList();
            // Argument order is uuid, English name, German name, background resource, icon
            // resource.
            themes.add(new KeyboardTheme("ec53e925-1e14-4ec9-b228-3635252892ed", "Classic Keyboard", "Klassische Tastatur", ColorResIds.classicKeyboardBackground, ColorResIds.classicKeyboardIcon));
            themes.add(new KeyboardTheme("c1797a91-a4ff-4751-83db-ffc12f1f7e11", "Nice Triangle Symphony", "Nice Triangle Symphony", ColorResIds.triangleSymphonyBackground, ColorResIds.triangleSymphonyIcon));
            themes.add(new KeyboardTheme("0004363a-16e6-4890-a1a7-892e2687620f", "Futuristic Glass Keyboard", "Futuristic Glass Keyboard", ColorResIds.glassKeyboardBackground, ColorResIds.glassKeyboardIcon));
            themes.add(new KeyboardTheme("7c8e4586-bdb5-483e-b84b-2b52c327eeaf", "Sweet Little Diner", "Sweet Little Diner", ColorResIds.littleDinerBackground, ColorResIds.littleDinerIcon));
            themes.add(new KeyboardTheme("f17aa29f-15d6-441f-84ae-2d43c35ad2af", "Darker than Black", "Darker than Black", ColorResIds.darkerThanBlackBackground, ColorResIds.darkerThanBlackIcon));
            themes.add(new KeyboardTheme("e14dd1f5-00bd-4886-9936-0e450360f4f4", "Big Stacked Keyboard", "Gro\u00dfe gestapelte Tastatur", ColorResIds.stackedKeyboardBackground, ColorResIds.stackedKeyboardIcon));
        }

        return themes;
    }

    /**
     * Decoded once at a width of 500 dp converted to pixels, then the cached bitmap is returned on
     * every later call.
     */
    public Bitmap getBackground()
    {
        if (background == null)
        {
            background = StyleHelper.loadBitmapByWidth(backgroundRes, (int)StyleHelper.dpToPixels(500f));
        }
        return background;
    }

    /**
     * Loads the icon scaled to 72 by 72 dp, rounds its corners with a 16 dp radius and caches the
     * result.
     */
    public Bitmap getIcon()
    {
        if (icon == null)
        {
            icon = StyleHelper.createRoundedBitmap(StyleHelper.loadScaledResourceBitmap(iconRes, (int)StyleHelper.dpToPixels(72f), (int)StyleHelper.dpToPixels(72f)), StyleHelper.dpToPixels(16f));
        }
        return icon;
    }

    /**
     * Only a default locale whose language is German returns the German name. Every other
     * language, e.g. "fr", gets the English name.
     */
    public String getLocalizedName()
    {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("DE"))
        {
            return localizedName;
        }
        else
        {
            return name;
        }
    }

    public String getUuid()
    {
        return uuid;
    }
}
