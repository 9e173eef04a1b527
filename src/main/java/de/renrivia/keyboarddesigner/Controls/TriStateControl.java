/*
 * A row of up to three mutually exclusive option buttons with a title, an optional heading and a
 * separate submit button. Every constructor chains into the eight-argument one. There, -1 for the
 * second or third label id hides that button, for labelId the title and for headingId the heading.
 * A click on an option computes the new state, draws it through applyState and, unless the section
 * id is 8 or notification is off, sends it to KeyboardHandler with the section id. The submit
 * button stays disabled until setPendingCodes, then opens a TabbedDialog with the title text and
 * stored codes.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.ui.TabbedDialog;

public class TriStateControl extends KeyViewStyler implements View.OnClickListener {

    /**
     * FIRST to THIRD name the left, middle and right buttons. NONE is the initial state, and in
     * single-button mode it is the state after a second click.
     */
    public static int FIRST = 1;
    public static int SECOND = 2;
    public static int THIRD = 3;
    public static int NONE = 0;
    /**
     * Both stay -1 until setPendingCodes. A submit click does nothing while code is -1.
     */
    private int code = -1;
    private int extra = -1;

    private final TextView label;
    private final TextView title;
    private final Button leftButton;
    private final Button middleButton;
    private final Button rightButton;
    private final Button submitButton;

    private int state = NONE;
    private boolean notifyOnChange = true;
    /**
     * Used as the message id sent to KeyboardHandler. Section 8 never sends.
     */
    private final int sectionId;

    /**
     * Single-button form: the middle and right buttons are hidden, so clicks toggle FIRST and
     * NONE, and no icon is set. Here headingId comes before firstLabelId, unlike in the other
     * constructors.
     */
    TriStateControl(int labelId, int headingId, int firstLabelId, View view, int sectionId)
    {
        this(labelId, firstLabelId, -1, headingId, view, sectionId, -1);
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    int getState() { return state; }

    /**
     * The chosen button gets the selected background and the other two the normal one, with
     * separate drawable pairs for dark and light mode. NONE selects none. The state is stored but
     * no message is sent.
     */
    void applyState(int state)
    {
        if (DesignerApp.isDarkMode()) {
            leftButton.setBackgroundResource(state == FIRST ? DrawableResIds.w1 : DrawableResIds.o1);
            middleButton.setBackgroundResource(state == SECOND ? DrawableResIds.w1 : DrawableResIds.o1);
            rightButton.setBackgroundResource(state == THIRD ? DrawableResIds.w1 : DrawableResIds.o1);
        }
        else {
            leftButton.setBackgroundResource(state == FIRST ? DrawableResIds.v1 : DrawableResIds.p1);
            middleButton.setBackgroundResource(state == SECOND ? DrawableResIds.v1 : DrawableResIds.p1);
            rightButton.setBackgroundResource(state == THIRD ? DrawableResIds.v1 : DrawableResIds.p1);
        }

        this.state = state;
    }

    @Override
    public void onClick(View view) {
        int newState;
        // Z is the submit button.
        if (view.getId() == ResourceIds.Z) {
            if (code != -1)
                TabbedDialog.showWithTitle(this.title.getText().toString(), code, extra);
        }
        else {
            // with a single button the control toggles between FIRST and NONE
            if (middleButton.getVisibility() == View.GONE)
                newState = state == FIRST ? NONE : FIRST;
            else
                newState = view.getId() == leftButton.getId() ?
                        FIRST : view.getId() == middleButton.getId() ?
                        SECOND : THIRD;

            applyState(newState);

            // The message carries the new state and is sent only after it has been drawn.
            if (sectionId != 8 && notifyOnChange)
                KeyboardHandler.sendMessageWithObject(sectionId, newState);
        }
    }

    public void setSubmitVisible(boolean b) {
        submitButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Values other than FIRST, SECOND and THIRD are ignored.
     */
    void setOptionEnabled(int option, boolean enabled)
    {
        if (option == FIRST)
            StyleHelper.setButtonEnabled(leftButton, enabled);
        else
        if (option == SECOND)
            StyleHelper.setButtonEnabled(middleButton, enabled);
        else
        if (option == THIRD)
            StyleHelper.setButtonEnabled(rightButton, enabled);
    }

    public void setVisibility2(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Two-button form with no heading.
     */
    TriStateControl(int labelId, int firstLabelId, int secondLabelId, View view, int sectionId, int resIcon) {
        this(labelId, firstLabelId, secondLabelId, -1, view, sectionId, resIcon);
    }

    /**
     * Passes -1 as the third label, so the right button is hidden.
     */
    TriStateControl(int labelId, int firstLabelId, int secondLabelId, int headingId, View view, int sectionId, int resIcon) {
        this(labelId, firstLabelId, secondLabelId, -1, headingId, view, sectionId, resIcon);
    }

    TriStateControl(int labelId, int firstLabelId, int secondLabelId, int thirdLabelId, int headingId, View view, int sectionId, int resIcon) {
        // Setup order: views and title, then the three buttons, then the disabled submit button,
        // and last the heading through updateLayout.
        this.rootView = view;
        this.headerView = view.findViewById(ResourceIds.f3);

        this.sectionId = sectionId;

        label = view.findViewById(ResourceIds.sg);
        label.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));

        title = StyleHelper.findTextView(ResourceIds.Nh, view);

        if (labelId == -1)
            title.setVisibility(View.GONE);

        title.setText(StringResources.getString2(labelId));

        leftButton = StyleHelper.styleButton(view.findViewById(ResourceIds.g0), this);
        leftButton.setOnClickListener(this);
        leftButton.setText(StringResources.getString2(firstLabelId));
        leftButton.setTextColor(StyleHelper.getColor(0));
        if (resIcon != -1 && DesignerApp.getMainActivity() != null)
            leftButton.setCompoundDrawablesWithIntrinsicBounds(DesignerApp.getMainActivity().getResources().getDrawable(resIcon), null, null, null);


        // Only with a second button is M3 given zero width, weight 1 and a start margin of -20 dp.
        if (secondLabelId != -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMarginStart((int)StyleHelper.dpToPixels(-20));
            view.findViewById(ResourceIds.M3).setLayoutParams(params);
        }

        middleButton = StyleHelper.styleButton(view.findViewById(ResourceIds.i0), this);
        middleButton.setOnClickListener(this);
        middleButton.setText(StringResources.getString2(secondLabelId));
        // A hidden middle button is what switches onClick into toggle mode.
        middleButton.setVisibility(secondLabelId == -1 ? View.GONE : View.VISIBLE);
        middleButton.setTextColor(StyleHelper.getColor(0));
        if (resIcon != -1 && DesignerApp.getMainActivity() != null)
            middleButton.setCompoundDrawablesWithIntrinsicBounds(DesignerApp.getMainActivity().getResources().getDrawable(resIcon), null, null, null);

        rightButton = StyleHelper.styleButton(view.findViewById(ResourceIds.h0), this);
        rightButton.setOnClickListener(this);
        rightButton.setText(StringResources.getString2(thirdLabelId));
        rightButton.setVisibility(thirdLabelId == -1 ? View.GONE : View.VISIBLE);
        rightButton.setTextColor(StyleHelper.getColor(0));
        if (resIcon != -1 && DesignerApp.getMainActivity() != null)
            rightButton.setCompoundDrawablesWithIntrinsicBounds(DesignerApp.getMainActivity().getResources().getDrawable(resIcon), null, null, null);

        // Disabled until setPendingCodes supplies a code.
        submitButton = StyleHelper.styleButton(view.findViewById(ResourceIds.Z), this);
        StyleHelper.setButtonEnabled(submitButton, false);

        updateLayout(headingId);
    }

    public void setPendingCodes(int code, int extra) {
        this.code = code;
        this.extra = extra;
        StyleHelper.setButtonEnabled(submitButton, true);
    }

    /**
     * Reapplies the primary text and button styles, then recolours the label with index 87 when
     * darkText is set and 29 otherwise.
     */
    public void setLabelStyle(boolean darkText)
    {
        StyleHelper.styleTextPrimary(title);
        StyleHelper.styleButton(leftButton, null);
        StyleHelper.styleButton(middleButton, null);
        StyleHelper.styleButton(rightButton, null);
        StyleHelper.styleTextPrimary(rootView.findViewById(ResourceIds.rg));

        label.setTextColor(StyleHelper.getColor(darkText ? 87 : 29));

        refresh();
    }

    /**
     * The heading is shown only when headingId is not -1. In that case the left button also gets a
     * minimum width of 146 dp.
     */
    void updateLayout(int headingId) {
        rootView.findViewById(ResourceIds.rg).setVisibility(headingId == -1 ? View.GONE : View.VISIBLE);
        if (headingId != -1) {
            StyleHelper.setTextResource(rootView.findViewById(ResourceIds.rg), headingId);
            leftButton.setMinWidth((int)StyleHelper.dpToPixels(146));
        }
    }

    /**
     * Applies to all three option buttons whether visible or not. The submit button is not
     * affected.
     */
    public void setEnabled(boolean enabled) {
        setOptionEnabled(FIRST, enabled);
        setOptionEnabled(SECOND, enabled);
        setOptionEnabled(THIRD, enabled);
    }

    /**
     * While off, a click changes the state but sends no message.
     */
    public void setNotifyOnChange(boolean notify) {
        this.notifyOnChange = notify;
    }
}
