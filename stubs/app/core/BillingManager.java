// Stand-in for the store's billing service (Play Billing), which this build can't reach. Nothing can
// be bought: every product answers unpaid, and only a test's own call to recordPurchase marks one
// as bought.
package app.core;

import android.content.Context;

public class BillingManager {
    /** Told when the purchases change. */
    public interface PurchaseListener {
        void onPurchasesUpdated();
    }

    /** Products as flags: the design product, the keyboard product and the test product. */
    public static final int PRODUCT_DESIGN = 1;
    public static final int PRODUCT_KEYBOARD = 2;
    public static final int PRODUCT_TEST = 4;

    private static int purchased = 0;
    private final PurchaseListener listener;

    public BillingManager(Context context, boolean subscriptions, PurchaseListener listener) {
        this.listener = listener;
    }

    public static boolean isPurchased(int product) {
        return (purchased & product) != 0;
    }

    /** For tests only: the store reports the product as bought. */
    static void recordPurchase(int product) {
        purchased |= product;
    }

    public void disconnect() {
    }

    /** The store's connection state; the stand-in is never connected, so nothing changes. */
    public void setStatus(int status) {
    }

    /** The store is not reached, so it gives no prices. */
    public String getDesignPrice() {
        return "";
    }

    public String getKeyboardPrice() {
        return "";
    }

    public String getTestPrice() {
        return "";
    }

    /** True while the store can't sell: the buy buttons stay disabled. */
    public boolean isPriceChangeSupported() {
        return true;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    /** Asks the store for the purchases again and tells the listener. */
    public void updateState() {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

    /** The purchase of the design product, or null while it is not bought. */
    public Object getPurchase() {
        return isPurchased(PRODUCT_DESIGN) ? Integer.valueOf(PRODUCT_DESIGN) : null;
    }

    /** Closes the store's purchase sheet; the stand-in never opens one. */
    public void hidePanel() {
    }
}
