package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.DesignerApp;
import app.keyboard.KeyboardTheme;

/**
 * Shows the background image of a built-in theme in a plain dialog, titled with the theme's name.
 * A tap on the image closes it.
 */
public class ImagePreviewDialog {

    private static Dialog dialog;

    private ImagePreviewDialog() {
    }

    public static void show(KeyboardTheme theme) {
        Activity activity = DesignerApp.getMainActivity();
        // Without an activity or a theme there is nothing to show.
        if (activity == null || theme == null) {
            return;
        }
        destroy();
        dialog = new Dialog(activity);
        dialog.setTitle(theme.getLocalizedName());
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(theme.getBackground());
        image.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Closes and forgets the open preview, if any.
     */
    public static void destroy() {
        dialog = UIControls.dismissDialog(dialog);
    }
}
