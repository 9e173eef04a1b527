package app.core;

import app.res.ResourceIds2;

/**
 * The licence gate. Each check asks the store (BillingManager) whether a product is bought: the
 * design product (1) opens the design extras, the keyboard product (2) the keyboard extras and the
 * test product (4) the test tools. Without a purchase the limits are those of a free user; -1
 * means no limit.
 */
public abstract class Entitlements {
    private static final int FREE_ROW_COUNT = 8;
    private static final int FREE_DESIGN_LEVEL = 8;
    private static final int FREE_FUNCTION_LEVEL = 3;
    private static final int FREE_TEXT_LENGTH = 10;
    private static final int FREE_POPUP_KEYS = 8;

    public static boolean checkFlags(int product) {
        return BillingManager.isPurchased(product);
    }

    public static boolean isPurchaseAllowed() {
        return checkFlags(BillingManager.PRODUCT_DESIGN);
    }

    public static boolean isPremium() {
        return checkFlags(BillingManager.PRODUCT_DESIGN);
    }

    /**
     * Importing designs and keys from the clipboard is a design extra.
     */
    public static boolean isEntitled() {
        return checkFlags(BillingManager.PRODUCT_DESIGN);
    }

    public static boolean isLicenseValid() {
        return checkFlags(BillingManager.PRODUCT_KEYBOARD);
    }

    /**
     * The products are read from the store on every check, so there is nothing to reload.
     */
    public static void refresh() {
    }

    /**
     * Only the store decides what is bought: a caller can't set a product, so this changes nothing.
     */
    public static void setFlags(int products) {
    }

    /**
     * The hint shown on a control that needs the given product (1 or 2).
     */
    public static int getLockHint(int product) {
        return product == BillingManager.PRODUCT_KEYBOARD ? ResourceIds2.proOnlyHint : ResourceIds2.premium_hint;
    }

    /**
     * The text naming the product that a control needs, or either of two products.
     */
    public static int getPackageResource(int product) {
        return getLockHint(product);
    }

    public static int getPackageResource(int product, int otherProduct) {
        return ResourceIds2.packageHintEither;
    }

    public static int getMaxRowCount() {
        return isPremium() ? -1 : FREE_ROW_COUNT;
    }

    /**
     * The most cells a popup row or column keeps when a design is loaded.
     */
    public static int getDesignLevel() {
        return isPurchaseAllowed() ? -1 : FREE_DESIGN_LEVEL;
    }

    /**
     * The most tokens a key's function text takes.
     */
    public static int getFunctionLevel() {
        return isPurchaseAllowed() ? -1 : FREE_FUNCTION_LEVEL;
    }

    public static int getMaxTextLength() {
        return isLicenseValid() ? -1 : FREE_TEXT_LENGTH;
    }

    public static int getMaxPopupKeys() {
        return isPremium() ? -1 : FREE_POPUP_KEYS;
    }
}
