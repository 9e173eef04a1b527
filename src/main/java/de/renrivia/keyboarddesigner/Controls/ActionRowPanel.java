/*
 * Drives one settings row built over an existing view tree: label, subtitle, detail text, hint, up
 * to two buttons, an icon label, an action button and two progress bars. The constructors look up
 * and style each child of the given root view and hide the parts whose resource id is -1. They
 * also keep the action codes that onClick later passes to KeyboardHandler.sendMessage, where 8
 * means the button sends nothing. titleText is assigned only in setDetailText, which the full
 * constructor calls last, so makeTitleItalic and configureLayout rely on construction having
 * finished.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;

import app.ui.PanelFlagTask;
import app.ui.TabbedDialog;

public class ActionRowPanel extends KeyViewStyler implements View.OnClickListener {
    private final TextView labelText;

    private final TextView subtitleText;
    private final Button primaryButton;
    private final Button secondaryButton;
    private final TextView hintText;
    private final TextView iconLabel;
    private final ProgressBar progressBar;
    private TextView titleText;
    private final ProgressBar busyBar;
    /**
     * Action code sent when the icon label is clicked; it starts at 8, so icon clicks send nothing
     * until setIcon supplies a code.
     */
    int iconState = 8;
    private final Button actionButton;
    /**
     * Both stay -1 until setPendingAction; onClick opens the dialog only when pendingValue is not
     * -1.
     */
    private int pendingValue = -1;
    private int pendingExtra = -1;
    private final int firstAction;
    private final int secondAction;

    /**
     * Touches views directly, so per the Android view rules it must run on the UI thread;
     * setBusyOnUiThread is the route for other threads.
     */
    public static void setBusyState(ActionRowPanel row, boolean busy){
        row.updateBusyState(busy);
    }

    /**
     * Busy swaps in the busy background and color 2 and shows a spinning busy bar raised above its
     * siblings so the button does not cover it; not busy restores color 0 and removes the bar.
     */
    private void updateBusyState(final boolean busy){
        if (busy)
            primaryButton.setBackgroundResource(DrawableResIds.busyButtonBackground);
        else
            primaryButton.setBackgroundResource(DrawableResIds.buttonBackground);
        primaryButton.setTextColor(busy ? StyleHelper.getColor(2) : StyleHelper.getColor(0));
        busyBar.setVisibility(busy?View.VISIBLE : View.GONE);
        busyBar.setIndeterminate(busy);
        busyBar.bringToFront();
    }

    /**
     * Resolves to the five-argument constructor below, so labelResId becomes the subtitle text and
     * titleResId the primary label, with no icon, no detail text, no second button and second
     * action 8.
     */
    ActionRowPanel(int labelResId, int titleResId, View rootView, int action){
        this(labelResId, titleResId, rootView, action, -1);
    }
    /**
     * Delegates with no icon, no second button and second action 8.
     */
    ActionRowPanel(int labelResId, int titleResId, int primaryLabel, View rootView, int action){
        this(labelResId, titleResId, primaryLabel, rootView, action, -1 , -1 , 8);
    }

    public void setLabel(int resId) {
        labelText.setText(StringResources.getString2(resId));
    }

    public ActionRowPanel(int titleResId, int primaryLabel, View rootView, int action, int DrawableIcon) {
        // Passing -1 as the detail text id hides the detail view.
        this( titleResId, -1, primaryLabel, rootView, action, DrawableIcon, -1, 8);
    }

    ActionRowPanel(int titleResId, int StringResId, int primaryLabel, View rootView, int action, int primaryIcon) {
        this(titleResId, StringResId, primaryLabel, rootView, action, primaryIcon, -1, 8);
    }

    ActionRowPanel(int titleResId, int StringResId, int primaryLabel, View rootView, int action, int primaryIcon, int secondLabel, int action2) {
        this.rootView = rootView;
        headerView = rootView.findViewById(ResourceIds.rowSelection);

        firstAction = action;
        secondAction = action2;
        labelText = rootView.findViewById(ResourceIds.rowLabel);
        labelText.setTextColor(StyleHelper.getColor( DesignerApp.isDarkMode() ? 87 :29));
        subtitleText = StyleHelper.findTextView(ResourceIds.rowSubtitle, rootView);
        // The string is looked up even for -1 and only then hidden.
        subtitleText.setText(StringResources.getString2(titleResId));
        if (titleResId == -1)
            subtitleText.setVisibility(View.GONE);

        primaryButton = StyleHelper.styleButton((Button) rootView.findViewById(ResourceIds.primaryButton), this);
        primaryButton.setOnClickListener(this);
        // The two leading spaces keep the label apart from the icon, which is placed in the
        // right-hand drawable slot.
        primaryButton.setText(String.format("%s%s", primaryIcon != -1 ? "  " : "", StringResources.getString2(primaryLabel)));
        primaryButton.setTextColor(StyleHelper.getColor(0));
        if (primaryIcon != -1 && DesignerApp.getMainActivity() != null)
            primaryButton.setCompoundDrawablesWithIntrinsicBounds( null, null, StyleHelper.getScaledDrawable(primaryIcon, 1.1F, 1.1F),null);

        secondaryButton = StyleHelper.styleButton((Button) rootView.findViewById(ResourceIds.secondaryButton), this);
        // The second button only gets a listener and text when a label is given; otherwise it is
        // removed from the layout.
        if (secondLabel != -1) {
            secondaryButton.setOnClickListener(this);
            secondaryButton.setText(StringResources.getString2(secondLabel));
            secondaryButton.setTextColor(StyleHelper.getColor(0));
        }
        else
            secondaryButton.setVisibility(View.GONE);

        iconLabel = StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.iconLabel), this);

        progressBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.rowProgress));
        // Clicking the progress bar dismisses it, through onClick.
        progressBar.setOnClickListener(this);

        busyBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.busyProgress));

        actionButton = StyleHelper.styleButton((Button) rootView.findViewById(ResourceIds.actionButton), this);
        // Stays disabled until setPendingAction stores the values the dialog needs.
        StyleHelper.setButtonEnabled(actionButton, false);

        hintText = StyleHelper.findTextView(ResourceIds.rowHint, rootView);
        hintText.setTextColor(StyleHelper.getColor(22));

        // Runs last because it assigns titleText.
        setDetailText(StringResId);
    }

    void setIcon(Drawable image, int action){
        // The second button is 120dp wide without an image and shrinks to 76dp to make room for
        // the icon container.
        secondaryButton.getLayoutParams().width = (int) StyleHelper.dpToPixels(image == null ? 120.0f : 76.0f);

        iconLabel.setVisibility(image == null ? View.GONE : View.VISIBLE);
        iconLabel.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        ((RelativeLayout)rootView.findViewById(ResourceIds.iconContainer)).setVisibility(image == null ? View.GONE : View.VISIBLE);
        iconState = action;
    }

    void setPrimaryText(int resId){
        // Passing -1 hides the button, but its text is still set.
        primaryButton.setVisibility(resId == -1 ? View.GONE : View.VISIBLE);
        primaryButton.setText(StringResources.getString2(resId));
    }

    void setSecondaryText(int resId){
        secondaryButton.setVisibility(resId == -1 ? View.GONE : View.VISIBLE);
        secondaryButton.setText(StringResources.getString2(resId));
    }

    public void setSubtitle(String value){
        // An empty string hides the subtitle; null is not accepted, since length() would throw.
        subtitleText.setVisibility(value.length() == 0? View.GONE : View.VISIBLE);
        subtitleText.setText(value);
    }

    public void setRowVisibility(int value){
        super.rootView.setVisibility(value);
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.bringToFront();
    }

    public void makeTitleItalic(){
        titleText.setTypeface(null, Typeface.ITALIC);
    }

    void setBusyOnUiThread(boolean value){
        // Posts the change to the activity's UI thread, so this may be called from a background
        // thread.
        DesignerApp.getActivity().runOnUiThread(new PanelFlagTask(this, value));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setVisible(boolean value) {
        super.rootView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public Button getPrimaryButton() {
        return primaryButton;
    }
    @Override
    public void onClick(View v) {
        // Each check is separate, not else-if. The current subtitle text becomes the dialog title.
        if (v.getId() == ResourceIds.actionButton && pendingValue != -1)
            TabbedDialog.showWithTitle(subtitleText.getText().toString(), pendingValue, pendingExtra);
        if (v.getId() == primaryButton.getId() && firstAction != 8)
            KeyboardHandler.sendMessage(firstAction);
        if (v.getId() == secondaryButton.getId() && secondAction != 8)
            KeyboardHandler.sendMessage(secondAction);
        if (v.getId() == iconLabel.getId() && iconState != 8)
            KeyboardHandler.sendMessage(iconState);

        // A click on the progress bar hides it.
        if (v.getId() == progressBar.getId())
            hideProgress();
    }

    public void hideProgress(){
        ProgressBar bar = (ProgressBar) super.rootView.findViewById(ResourceIds.rowProgress);
        bar.setVisibility(View.GONE);
    }

    /**
     * Hides the label and lets the detail text fill the remaining width with a 20dp right margin.
     */
    public void configureLayout(){
        labelText.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins( 0,0, (int)StyleHelper.dpToPixels(20), 0);
        params.weight = 1.0f;
        titleText.setLayoutParams(params);
    }

    void setPrimaryEnabled(boolean enable){
        StyleHelper.setButtonEnabled(primaryButton, enable);
    }
    void setSecondaryEnabled(boolean enable){
        StyleHelper.setButtonEnabled(secondaryButton,  enable);
    }

    public void updateContent(boolean darkMode){
        StyleHelper.setTextColorForState(subtitleText, darkMode);
        StyleHelper.findTextView( ResourceIds.rowHint, super.rootView);
        StyleHelper.styleButton(primaryButton, null);
        StyleHelper.styleButton(secondaryButton, null);
        StyleHelper.styleTextPrimary(titleText);
        StyleHelper.styleTextButton(iconLabel, null);
        // Uses the same dark-mode color choice as the constructor, then asks the base class to
        // refresh.
        labelText.setTextColor(StyleHelper.getColor(darkMode ? 87 :29));

        this.refresh();
    }

    void setDetailText(int value) {
        TextView extraText = super.rootView.findViewById(ResourceIds.rowDetail);
        // The only place titleText is set.
        titleText = (TextView)extraText;
        extraText.setVisibility(value == -1 ? View.GONE : View.VISIBLE);

        if (value != -1)
            StyleHelper.setTextResource(extraText, value);
    }

    void setDetailHtml(String value) {
        // An empty string hides the detail view; any other text is parsed as HTML. titleText is
        // left unchanged.
        if (value.length() > 0) {
            View extraText = StyleHelper.styleTextPrimary(super.rootView.findViewById(ResourceIds.rowDetail));

            //noinspection deprecation, API less then 24
            ((TextView) extraText).setText(Html.fromHtml(value));
            extraText.setVisibility(View.VISIBLE);
        }
        else {
            super.rootView.findViewById(ResourceIds.rowDetail).setVisibility(View.GONE);
        }
    }

    public void setPendingAction(int value, int value2){
        pendingValue = value;
        pendingExtra = value2;
        // Enabling the button here means it only becomes clickable once a dialog target exists.
        StyleHelper.setButtonEnabled(actionButton, true);
    }

    public void setActionVisible(boolean value) {
        actionButton.setVisibility(value? View.VISIBLE : View.GONE);
    }

    void setHintText(int value) {
        // TextView.setText(int) resolves an Android resource id directly, unlike the other
        // setters, which go through StringResources.
        if (hintText != null) {
            hintText.setVisibility(value == -1 ? View.GONE : View.VISIBLE);

            if (value != -1)
                hintText.setText(value);
        }
    }

    public void setEnabled(boolean enable) {
        setPrimaryEnabled(enable);
        setSecondaryEnabled(enable);
    }

    /**
     * Empties the row: no subtitle, no progress and no busy state.
     */
    public void clear() {
        setSubtitle("");
        hideProgress();
        updateBusyState(false);
    }
}
