package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Field;

/**
 * Spinner whose popup list keeps its scrollbar visible and whose popup is set to 200 px high on
 * each click.
 */
public class CustomSpinner extends AppCompatSpinner {
    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        disableScrollbarFade();
    }

    // Reaches the spinner's popup via reflection so its scrollbar stays visible
    private void disableScrollbarFade() {
        try {
            // This is a reflective read of a private field. Any failure is ignored and the default
            // scrollbar fading remains.
            Field fPopup = AppCompatSpinner.class.getDeclaredField("f");
            fPopup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) fPopup.get(this);
            if (popupWindow != null && popupWindow.getListView() != null) {
                popupWindow.getListView().setScrollbarFadingEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean performClick() {
        // The popup height is set before super.performClick(). A failed lookup only prints a stack
        // trace, and the click result is returned either way.
        try {
            Field listPopulWin = Spinner.class.getDeclaredField("mPopup");
            listPopulWin.setAccessible(true);
            Object listPopUp = listPopulWin.get(CustomSpinner.this);
            if (listPopUp instanceof ListPopupWindow) {
                // ListPopupWindow.setHeight takes pixels, so the on-screen size varies with display
                // density.
                ((ListPopupWindow) listPopUp).setHeight(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean clicked = super.performClick();
        disableScrollbarFade();
        return clicked;
    }
}
