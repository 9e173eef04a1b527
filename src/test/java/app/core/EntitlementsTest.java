/*
 * Sets both product flags, then checks the locked limits before any purchase and which of them
 * change once BillingManager records the design product, all on shared static state that the calls
 * before each assertion set up.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The licence gate against the store stand-in. */
public class EntitlementsTest {
    @Test
    public void staysLockedUntilTheStoreReportsAPurchase() {
        Entitlements.setFlags(BillingManager.PRODUCT_DESIGN | BillingManager.PRODUCT_KEYBOARD);
        Entitlements.refresh();
        assertFalse(Entitlements.isPurchaseAllowed());
        assertFalse(Entitlements.isLicenseValid());
        assertEquals(8, Entitlements.getMaxRowCount());
        assertEquals(3, Entitlements.getFunctionLevel());

        // After this purchase, purchases are allowed and the row limit reads -1 in place of 8,
        // while the licence check stays false.
        BillingManager.recordPurchase(BillingManager.PRODUCT_DESIGN);
        assertTrue(Entitlements.isPurchaseAllowed());
        assertTrue(Entitlements.isPremium());
        assertEquals(-1, Entitlements.getMaxRowCount());
        assertFalse(Entitlements.isLicenseValid());
        // PRODUCT_TEST was not among the flags passed to setFlags, so checkFlags still reports it
        // false.
        assertFalse(Entitlements.checkFlags(BillingManager.PRODUCT_TEST));
    }
}
