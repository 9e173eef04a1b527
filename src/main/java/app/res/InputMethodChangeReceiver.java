/*
 * Reacts to the system broadcast sent when the input method changes. It either starts app
 * initialization or refreshes the input state of the existing designer, then moves a showing
 * assistant popup onto the designer's bottom layout.
 */
package app.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.DesignerApp;
import app.ui.AssistantPopup;
import app.ui.WizardDialog;

public class InputMethodChangeReceiver extends BroadcastReceiver {
    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action is ignored, as is any action other than INPUT_METHOD_CHANGED.
        if (action != null && action.equals("android.intent.action.INPUT_METHOD_CHANGED")) {
            // With no designer or no controls page, initialization runs and nothing else in this
            // branch.
            if (DesignerApp.getDesignerOrNull() == null || DesignerApp.getDesignerOrNull().getPageLayers() == null) {
                DesignerApp.ensureInitialized();
            } else {
                // In this order: refresh the page layers' inputs, close billing on the same
                // designer, then ask the wizard to skip.
                DesignerApp.getDesignerOrNull().getPageLayers().refreshInputs();
                DesignerApp.getDesignerOrNull().closeBilling();
                WizardDialog.requestSkip();
            }
            // Runs after either branch; the designer is fetched again because the first branch may
            // have just run initialization.
            if (AssistantPopup.isShowing() && DesignerApp.getDesignerOrNull() != null) {
                AssistantPopup.showInstance(DesignerApp.getDesignerOrNull().getBottomLayout());
            }
        }
    }
}
