/*
 * Drives the real home page of a started MainActivity and checks that the extras panel and the
 * design product row change only after the design product is recorded as bought.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The home page's rows behind the licence gate, before and after the store reports a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRowTest {
    @Test
    public void designExtrasStayLockedUntilTheDesignProductIsBought() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The data loads on the start thread, so this waits up to 100 rounds of 50 ms (5 s),
        // idling the main looper each round so queued UI work runs too.
        for (int i = 0; i < 100 && !KeyboardDatabase.isDataLoaded(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        View extras = activity.findViewById(ResourceIds.itemPanel);
        TextView designProduct = activity.findViewById(ResourceIds.primaryOption).findViewById(ResourceIds.rowSubtitle);
        assertEquals(View.GONE, extras.getVisibility());
        assertNotEquals("Option owned", designProduct.getText().toString());

        // Recording the purchase alone does not redraw the page; scheduleIconUpdate queues the
        // refresh and the next idle runs it.
        BillingManager.recordPurchase(BillingManager.PRODUCT_DESIGN);
        DesignerApp.getDesignerOrNull().getPageHome().scheduleIconUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, extras.getVisibility());
        assertEquals("Option owned", designProduct.getText().toString());
    }
}
