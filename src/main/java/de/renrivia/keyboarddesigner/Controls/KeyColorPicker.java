/*
 * Edits one key fill (a FillStyle) through three layers that share the `key` field: an inline
 * panel with red, green and blue sliders and a preview, an optional checkbox that switches between
 * an own fill and none, and two dialogs opened from the panel. The hex dialog overwrites the
 * colour's six hex digits one at a time. The color dialog offers two ARGB slider sets, fill-type
 * and image-file spinners, gradient position rows and a ten-row palette, and updateColorDisplay
 * writes all of them back into the key. Changes are posted to KeyboardHandler as showEvent, or
 * hideEvent when a drag ends, carrying the listener or else the picker, unless suppressNotify is
 * set or the code is 8. Both dialogs live in static fields, so only the most recently built one of
 * each is tracked, and the static getters read that one.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.FillStyle;
import app.keyboard.KeyboardTheme2;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import app.ui.AssistantPopup;
import app.ui.TabbedDialog;

public class KeyColorPicker extends KeyViewStyler implements android.widget.SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, android.content.DialogInterface.OnShowListener {
    /**
     * Copied from enabledCheckedInit; when true the checkbox is visible and its state decides
     * whether key exists at all.
     */
    private final boolean hasToggle;
    /**
     * Selects which checkbox state means "no own fill". With 1, checking clears key to null; with
     * 0, unchecking does; with any other value onCheckedChanged never clears it.
     */
    private final int toggleMode;
    /**
     * Template copied into key when the checkbox turns the own fill back on while key is null.
     * Starts as a new FillStyle and can be replaced by setDefaultKey or setBaseKey.
     */
    private FillStyle defaultKey;
    /**
     * Passed to FillStyle.getFillTypeOptions. Together with showAlways it decides whether the
     * fill-type spinner and the second-colour rows appear.
     */
    private final boolean extraEnabled;

    /**
     * Static, so building a hex dialog from any picker replaces this reference, and
     * dismissKeyDialog closes whichever one was built last.
     */
    private static Dialog keyDialog;
    /**
     * Set by showColorDialog and nulled by applyAndClose. getOpenPicker relies on its null state
     * to tell whether a color dialog is open.
     */
    private static Dialog colorDialog;
    /**
     * Scroll view of the latest color dialog, handed out by getScrollView.
     */
    private static android.widget.ScrollView colorScrollView;
    /**
     * Wraps the keyControl view; applyFlags, setPanelVisible and clearSelection all act through
     * it.
     */
    private final KeyControl previewHolder;

    /**
     * Message code posted to KeyboardHandler when a value changes; the value 8 turns posting off.
     */
    private final int showEvent;
    /**
     * Posted when a slider drag ends; the shorter constructors pass 8, which turns it off.
     */
    private final int hideEvent;
    /**
     * Sent as the message object in place of the picker itself whenever it is not null.
     */
    private ColorSchemeControl listener;
    /**
     * Fill being edited; null means the picker has no fill of its own. The inline bars and both
     * dialogs change this object in place rather than a copy.
     */
    private FillStyle key;
    private final ImageView keyImage;

    /**
     * First-colour sliders of the color dialog. They stay null until showColorDialog has run, so
     * setRgb and swapSliders need that dialog built first.
     */
    private SeekBar dialogRedBar;
    private SeekBar dialogGreenBar;
    private SeekBar dialogBlueBar;
    private SeekBar dialogAlphaBar;
    /**
     * Second-colour sliders; their values become the key's stroke channels unless the fill type is
     * 0 or 3.
     */
    private SeekBar bgRedBar;
    private SeekBar bgGreenBar;
    private SeekBar bgBlueBar;
    private SeekBar bgAlphaBar;
    private final CheckBox enabledCheck;
    /**
     * Starts disabled. setSelection enables it, and onClick acts on it only once selectedRow is no
     * longer -1.
     */
    private final Button confirmButton;

    /**
     * Hex labels beside each dialog slider. redHexLabel also serves updateColorDisplay as the sign
     * that the color dialog's views exist.
     */
    private TextView redHexLabel;
    private TextView greenHexLabel;
    private TextView blueHexLabel;
    private TextView alphaHexLabel;
    private TextView bgRedHexLabel;
    private TextView bgGreenHexLabel;
    private TextView bgBlueHexLabel;
    private TextView bgAlphaHexLabel;
    /**
     * Gradient preview in the color dialog, filled with the key's drawable at the view's size in
     * dp.
     */
    private TextView previewHexLabel;
    private ImageView previewImage;
    /**
     * Title above the first-colour rows; shows the image background colour text for image fills.
     */
    private TextView actionLabel;
    private final TextView labelView;
    private TextView textAction;
    private TextView titleLabel;
    /**
     * Inline preview showing the key's fill and its hex text; clicking it posts a message from
     * onClick.
     */
    private final TextView keyPreview;
    /**
     * Holds the inline controls; updateVisibility hides it while the checkbox says the key has no
     * own fill.
     */
    private final LinearLayout bodyLayout;
    /**
     * Inline sliders. onProgressChanged recognises them by resource id and writes their values
     * straight into the key.
     */
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    /**
     * Rows of the first red, green and blue sliders, hidden for image fills unless expanded is
     * set.
     */
    private LinearLayout sectionA;
    private LinearLayout sectionB;
    private LinearLayout sectionC;


    /**
     * First alpha row; shown only with showExtras, purchases allowed and a non-image fill.
     */
    private LinearLayout sectionD;
    /**
     * Second red, green and blue rows, shown under the same rule as advancedRow.
     */
    private LinearLayout sectionE;
    private LinearLayout sectionF;
    private LinearLayout sectionG;
    /**
     * Second alpha row; needs showExtras on top of the second-colour conditions.
     */
    private LinearLayout sectionH;
    /**
     * Row holding the gradient position controls, shown like the second-colour rows.
     */
    private LinearLayout extraSection;

    /**
     * Fill-type spinner. Its selected item's key is an Integer gradient type, and the code
     * compares it with 0, 1 and 3; 3 is handled as an image fill.
     */
    private SpinnerRow primaryOptions;
    /**
     * Image file spinner, listed from DesignerApp.loadImageFiles and shown only for fill type 3.
     */
    private SpinnerRow textOptions;
    /**
     * Rows for gradient start X, start Y, end X (or radius) and end Y, each ranging 0..100
     * percent. They are built in showColorDialog and read by updateColorDisplay.
     */
    private SeekBarRow keyCountNormal;
    private SeekBarRow keyCountShifted;
    private SeekBarRow keyCountAlt;
    private SeekBarRow keyCountMacro;
    /**
     * Hint under the second colour, hidden for fill types 0 and 3.
     */
    private TextView resetLabel;
    private LinearLayout advancedRow;
    /**
     * Ten palette rows built from buildPalette(0) to buildPalette(9). Each is re-highlighted
     * against the first colour on every updateColorDisplay.
     */
    private ColorGridControl paletteRow0;
    private ColorGridControl paletteRow1;
    private ColorGridControl paletteRow2;
    private ColorGridControl paletteRow3;
    private ColorGridControl paletteRow4;
    private ColorGridControl paletteRow5;
    private ColorGridControl paletteRow6;
    private ColorGridControl paletteRow7;
    private ColorGridControl paletteRow8;
    private ColorGridControl paletteRow9;


    /**
     * Palette hint, hidden while the fill type is an image.
     */
    private TextView hintText;

    /**
     * Both are -1 until setSelection and are passed to TabbedDialog.showWithTitle when confirm is
     * clicked.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    private KeyboardTheme2 editSession = null;
    /**
     * Stored by setScale and passed to getFillTypeOptions the next time the color dialog opens.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Together with extraEnabled, lets the fill-type spinner and second-colour rows show.
     */
    private boolean showAlways;
    /**
     * Gates both alpha rows; it is read only in updateColorDisplay, so a change shows on the next
     * refresh.
     */
    private boolean showExtras;
    /**
     * Set only by markExpanded and never cleared here. Once set, image fills keep the first-colour
     * rows and gradient preview visible.
     */
    private boolean expanded = false;
    /**
     * One-shot guard. It is set before programmatic changes so the next listener callback posts
     * nothing, and onProgressChanged and onCheckedChanged clear it after they run.
     */
    private boolean suppressNotify = false;
    /**
     * Position 0..5 of the hex digit the next key press writes. onClick wraps it back to 0 once it
     * reaches 6.
     */
    private int hexDigitIndex;

    /**
     * Passes the flags, with this picker, to KeyControl.bind; the calls inside this class all pass
     * 5.
     */
    public void applyFlags(int... args) {
        previewHolder.bind(this, args);
    }

    /**
     * Moves the first-colour sliders of the open color dialog. Each changed bar fires
     * onProgressChanged, which rewrites the key through updateColorDisplay.
     */
    void setRgb(Integer r, Integer g, Integer b) {
        dialogRedBar.setProgress(r);
        dialogGreenBar.setProgress(g);
        dialogBlueBar.setProgress(b);
    }

    /**
     * Restyles the title and picks the label colour from t, then calls the inherited refresh.
     */
    public void setEnabledState(boolean t) {
        StyleHelper.setTextColorForState(titleLabel, t);
        labelView.setTextColor(StyleHelper.getColor(t ? 87 : 29));
        refresh();
    }

    /**
     * Affects only later toggles, since the template is copied only when onCheckedChanged turns
     * the fill on while key is null.
     */
    public void setDefaultKey(FillStyle key) {
        this.defaultKey = key;
    }

    /**
     * Records the row and column that confirm will open and enables the confirm button.
     */
    public void setSelection(int a, int b) {
        this.selectedRow=a;
        this.selectedCol=b;
        StyleHelper.setButtonEnabled(this.confirmButton, true);
    }

    public void setActionVisible(boolean visible) {
        this.confirmButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Kept for the fill-type options of the next color dialog; an open dialog is not rebuilt.
     */
    public void setScale(float scaleX, float scaleY){
        this.scaleX=scaleX;
        this.scaleY=scaleY;
    }
    /**
     * Exchanges the first and second ARGB colours. All four first values are read before any
     * setProgress, because each setProgress runs updateColorDisplay, which rebuilds the key from
     * all eight bars. Reading them afterwards would copy the second colour onto both.
     */
    private void swapSliders(){
        int tr = dialogRedBar.getProgress();
        int tg = dialogGreenBar.getProgress();
        int tb = dialogBlueBar.getProgress();
        int ta = dialogAlphaBar.getProgress();
        dialogRedBar.setProgress(bgRedBar.getProgress());
        dialogGreenBar.setProgress(bgGreenBar.getProgress());
        dialogBlueBar.setProgress(bgBlueBar.getProgress());
        dialogAlphaBar.setProgress(bgAlphaBar.getProgress());
        bgRedBar.setProgress(tr);
        bgGreenBar.setProgress(tg);
        bgBlueBar.setProgress(tb);
        bgAlphaBar.setProgress(ta);
    }

    /**
     * Only stored; updateColorDisplay applies it on its next run.
     */
    public void setExtrasEnabled(boolean enabled) {
        this.showExtras = enabled;
    }

    /**
     * Spinner exists only after a color dialog has been built, hence the null check. Passing false
     * only stores the flag, and updateColorDisplay later decides the row's visibility.
     */
    public void setAlwaysVisible(boolean enabled) {
        this.showAlways = enabled;
        if (showAlways) {
            if (primaryOptions != null) {
                primaryOptions.setVisible(true);
            }
        }
    }

    /**
     * Same effect as setDefaultKey.
     */
    public void setBaseKey(FillStyle key) {
        this.defaultKey = key;
    }

    public void setLabelFromCode(int code) {
        labelView.setText(StringResources.getString2(code));
    }

    /**
     * Nothing in this class resets the flag once it is set.
     */
    public void markExpanded() {
        this.expanded=true;
    }

    /**
     * Binds a new fill without suppressing notifications, so every bar that actually moves can
     * post showEvent. The checkbox is then set to the state that matches f under toggleMode; for
     * example, mode 1 with f null checks it. If that flips the box, onCheckedChanged also runs and
     * marks the design modified.
     */
    public void bindKey(FillStyle f){
        this.key=f;
        if (f != null) {
            redBar.setProgress(f.getRed());
            greenBar.setProgress(f.getGreen());
            blueBar.setProgress(f.getBlue());
        }
        if(hasToggle){
            this.enabledCheck.setChecked(toggleMode==1&&f==null||toggleMode==0&&f!=null);
        }
    }
    /**
     * Like bindKey, but it re-arms suppressNotify before each bar because onProgressChanged clears
     * it after every call. The preview is redrawn and the KeyControl flags are applied only when f
     * is not null.
     */
    public void bindKeyAndShow(FillStyle f){
        this.key=f;
        if (f != null) {
            suppressNotify=true;
            redBar.setProgress(f.getRed());
            suppressNotify=true;
            greenBar.setProgress(f.getGreen());
            suppressNotify=true;
            blueBar.setProgress(f.getBlue());
            redrawPreview();
            if(Entitlements.isPurchaseAllowed()){
                applyFlags(5);
            }

        }
        if(hasToggle){
            this.enabledCheck.setChecked(toggleMode==1&&f==null||toggleMode==0&&f!=null);
        }
    }
    /**
     * Draws the key into the inline preview at the view's size in dp: pixel size divided by
     * density, with density 0 treated as 1. For example, a 300px wide view at density 2 requests
     * width 150. Fill type 3 swaps the hex text and sliders for the image and its path.
     */
    protected void redrawPreview() {
        if (this.key != null) {
            keyPreview.setBackground(this.key.getDrawable(0, 0, (int) (keyPreview.getWidth() / (StyleHelper.density == 0 ? 1 : StyleHelper.density)), (int) (keyPreview.getHeight() / (StyleHelper.density == 0 ? 1 : StyleHelper.density))));
            keyPreview.setText(key.toHex(false));
            keyPreview.setTextColor(this.key.isDark() ? StyleHelper.getColor(0) : StyleHelper.getColor(5));
            keyPreview.setVisibility(this.key.getGradientType()==3?View.GONE:View.VISIBLE);
            redBar.setVisibility(this.key.getGradientType()==3?View.GONE:View.VISIBLE);
            greenBar.setVisibility(this.key.getGradientType()==3?View.GONE:View.VISIBLE);
            blueBar.setVisibility(this.key.getGradientType()==3?View.GONE:View.VISIBLE);
            keyImage.setVisibility(this.key.getGradientType()==3?View.VISIBLE:View.GONE);
            textAction.setVisibility(this.key.getGradientType()==3?View.VISIBLE:View.GONE);
            textAction.setText(this.key.getImagePath());
            this.key.getPaint();
            // Bitmap is fetched only when the key has an image path, sized to the image view's
            // current pixels.
            if (this.key.hasImagePath()) {
                keyImage.setImageBitmap(this.key.getBitmap(keyImage.getWidth(), keyImage.getHeight()));
            }
        } else {
            keyPreview.setBackgroundColor(StyleHelper.getColor(0));
            keyPreview.setText("");
            keyPreview.setVisibility(View.VISIBLE);
            keyImage.setVisibility(View.GONE);
        }
    }
    /**
     * Posts showEvent before closing, so listeners learn about the digits typed in the hex dialog.
     */
    private void dismissKeyDialog(){
        notifyShowEvent();
        if (keyDialog.isShowing()) {
            keyDialog.dismiss();
        }
        keyDialog.hide();
    }
    /**
     * Returns early without a main activity. Otherwise it builds a new hex dialog, replacing the
     * static one, and routes every digit, key and close button to onClick. The key must be
     * non-null, because updateHexDigits reads it before the dialog shows.
     */
    public void showKeyDialog() {
        if (DesignerApp.getMainActivity() == null) {
            return;
        }
        if(DesignerApp.getDesignerOrNull()!=null){
            DesignerApp.getDesignerOrNull().setListenerTab(this);
        }
        keyDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        keyDialog.setCancelable(true);
        keyDialog.setContentView(LayoutResIds.hexColorDialog);
        keyDialog.findViewById(ResourceIds.dialogBackground).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit0), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit1), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit2), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit3), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit4), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexDigit5), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey0), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey1), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey2), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey3), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey4), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey5), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey6), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey7), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey8), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKey9), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyA), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyB), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyC), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyD), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyE), this);
        StyleHelper.styleTextButton((TextView) keyDialog.findViewById(ResourceIds.hexKeyF), this);
        // Editing restarts at the first digit each time the dialog opens.
        hexDigitIndex=0;
        updateHexDigits();
        StyleHelper.styleButton((Button)keyDialog.findViewById(ResourceIds.hexDialogClose),this);
        keyDialog.show();
    }
    /**
     * Reads the static colorDialog, so a color dialog must have been built and not yet closed by
     * applyAndClose.
     */
    public static View getColorRoot(){
        return colorDialog.findViewById(ResourceIds.colorDialogRoot);
    }
    public static android.widget.ScrollView getScrollView(){return colorScrollView;}
    /**
     * Returns early without a main activity or a key, since every dialog control is seeded from
     * the key. The dialog is rebuilt from scratch on each call, and openPicker is pointed at this
     * picker.
     */
    public void showColorDialog() {
        if (DesignerApp.getMainActivity() == null || this.key== null) {
            return;
        }
        if(DesignerApp.getDesignerOrNull()!=null){
            DesignerApp.getDesignerOrNull().setOnScrollListener(this);
        }
        colorDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        openPicker = this;
        colorDialog.setCancelable(true);
        colorDialog.setTitle(ResourceIds2.colorDialogTitle);
        colorDialog.setContentView(LayoutResIds.colorPickerDialog);
        if(colorDialog.getWindow()!=null) {
            // Window width is 90 percent of the screen; for example, a 1080px screen gives 972px.
            colorDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        colorDialog.setOnShowListener(this);
        colorDialog.findViewById(ResourceIds.dialogBackground).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
        StyleHelper.styleButton((Button) colorDialog.findViewById(ResourceIds.colorDialogOk), this);
        colorScrollView=colorDialog.findViewById(ResourceIds.colorDialogScroll);
        // Offered fill types depend on extraEnabled, showAlways and the stored scale.
        List menuItems=FillStyle.getFillTypeOptions(extraEnabled, showAlways, scaleX, scaleY);
        primaryOptions =new SpinnerRow(ResourceIds2.fillType,colorDialog.findViewById(ResourceIds.fillTypeSpinner),menuItems,85);
        // Spinners start on the key's current gradient type and image path.
        primaryOptions.selectByValue(this.key.getGradientType());
        primaryOptions.setTitle(ResourceIds2.chooseOption);
        textOptions=new SpinnerRow(StringResources.getString2(ResourceIds2.imageFile),colorDialog.findViewById(ResourceIds.imageFileSpinner),null,DesignerApp.loadImageFiles(),85,136,StringResources.getSymbol(9));
        textOptions.selectByValue(this.key.getImagePath());
        textOptions.setTitle(ResourceIds2.chooseOption);
        textOptions.setHintRes(ResourceIds2.imageFileHint,StyleHelper.getColor(16));
        previewImage=colorDialog.findViewById(ResourceIds.dialogImagePreview);
        actionLabel=StyleHelper.setTextResource(colorDialog.findViewById(ResourceIds.firstColorTitle),ResourceIds2.color);
        // The first-color sliders start from the key, which the hex dialog may have changed
        // without the inline bars.
        dialogRedBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.firstRedSeekBar),0,255,this,this.key.getRed(),8,DrawableResIds.seekBarRed);
        redHexLabel= StyleHelper.styleTextHighlight((TextView)colorDialog.findViewById(ResourceIds.firstRedHex));
        redHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstRedPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstRedMinus), this);
        dialogGreenBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.firstGreenSeekBar),0,255,this,this.key.getGreen(),9,DrawableResIds.seekBarGreen);
        greenHexLabel= StyleHelper.styleTextHighlight((TextView)colorDialog.findViewById(ResourceIds.firstGreenHex));
        greenHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstGreenPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstGreenMinus), this);
        dialogBlueBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.firstBlueSeekBar),0,255,this,this.key.getBlue(),10,DrawableResIds.seekBarBlue);
        blueHexLabel=StyleHelper.styleTextHighlight((TextView) colorDialog.findViewById(ResourceIds.firstBlueHex));
        blueHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstBluePlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstBlueMinus), this);

        sectionD = colorDialog.findViewById(ResourceIds.firstAlphaRow);
        dialogAlphaBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.firstAlphaSeekBar),0,255,this,this.key.getAlpha(),5,-1);
        alphaHexLabel=StyleHelper.styleTextHighlight((TextView) colorDialog.findViewById(ResourceIds.firstAlphaHex));
        alphaHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstAlphaPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.firstAlphaMinus), this);

        previewHexLabel= StyleHelper.styleTextHighlight((TextView) colorDialog.findViewById(ResourceIds.gradientPreview));

        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.swapColorsButton),this).setText(StringResources.getSymbol(61).toString());

        sectionA=colorDialog.findViewById(ResourceIds.firstRedRow);
        sectionB=colorDialog.findViewById(ResourceIds.firstGreenRow);
        sectionC=colorDialog.findViewById(ResourceIds.firstBlueRow);
        advancedRow=colorDialog.findViewById(ResourceIds.secondColorTitleRow);
        StyleHelper.setTextResource(colorDialog.findViewById(ResourceIds.secondColorTitle),ResourceIds2.secondColor);

        sectionE = colorDialog.findViewById(ResourceIds.secondRedRow);
        // Second colour starts from the key's stroke channel, or from the first colour when that
        // channel is -1. For example, stroke red -1 with red 200 gives 200.
        bgRedBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.secondRedSeekBar),0,255,this,this.key.getStrokeRed()==-1?this.key.getRed():this.key.getStrokeRed(),8,DrawableResIds.seekBarRed);
        bgRedHexLabel=StyleHelper.styleTextHighlight((TextView)colorDialog.findViewById(ResourceIds.secondRedHex));
        bgRedHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondRedPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondRedMinus), this);

        sectionF = colorDialog.findViewById(ResourceIds.secondGreenRow);

        bgGreenBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.secondGreenSeekBar),0,255,this,this.key.getStrokeGreen()==-1?this.key.getGreen():this.key.getStrokeGreen(),9,DrawableResIds.seekBarGreen);
        bgGreenHexLabel=StyleHelper.styleTextHighlight((TextView)colorDialog.findViewById(ResourceIds.secondGreenHex));
        bgGreenHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondGreenPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondGreenMinus), this);

        sectionG = colorDialog.findViewById(ResourceIds.secondBlueRow);
        bgBlueBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.secondBlueSeekBar),0,255,this,this.key.getStrokeBlue()==-1?this.key.getBlue():this.key.getStrokeBlue(),10,DrawableResIds.seekBarBlue);
        bgBlueHexLabel=StyleHelper.styleTextHighlight((TextView) colorDialog.findViewById(ResourceIds.secondBlueHex));
        bgBlueHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondBluePlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondBlueMinus), this);

        sectionH = colorDialog.findViewById(ResourceIds.secondAlphaRow);
        bgAlphaBar=StyleHelper.configureSeekBar(colorDialog.findViewById(ResourceIds.secondAlphaSeekBar),0,255,this,this.key.getStrokeAlpha()==-1?this.key.getAlpha():this.key.getStrokeAlpha(),5,-1);
        bgAlphaHexLabel=StyleHelper.styleTextHighlight((TextView) colorDialog.findViewById(ResourceIds.secondAlphaHex));
        bgAlphaHexLabel.setTextColor(StyleHelper.getColor(0));
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondAlphaPlus), this);
        StyleHelper.styleTextButton((TextView)colorDialog.findViewById(ResourceIds.secondAlphaMinus), this);

        hintText=(TextView) colorDialog.findViewById(ResourceIds.paletteHint);
        extraSection = colorDialog.findViewById(ResourceIds.gradientPositionRow);
        // Gradient rows are seeded from the key's start and end positions, each within 0..100.
        keyCountNormal=new SeekBarRow(ResourceIds2.gradientStartX, ResourceIds2.percent,ResourceIds.gradientStartXRow,colorDialog,0,100,85,this.key.getStartX());
        keyCountShifted=new SeekBarRow(ResourceIds2.gradientStartY, ResourceIds2.percent, ResourceIds.gradientStartYRow,colorDialog,0,100,85,this.key.getStartY());
        keyCountAlt=new SeekBarRow(ResourceIds2.gradientEndX, ResourceIds2.percent,ResourceIds.gradientEndXRow,colorDialog,0,100,85,this.key.getEndX());
        keyCountMacro=new SeekBarRow(ResourceIds2.gradientEndY, ResourceIds2.percent, ResourceIds.gradientEndYRow,colorDialog,0,100,85,this.key.getEndY());

        // Each palette row gets nine RGB triples; clicks come back through this picker.
        paletteRow0=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow0),buildPalette(0));
        paletteRow1=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow1),buildPalette(1));
        paletteRow2=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow2),buildPalette(2));
        paletteRow3=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow3),buildPalette(3));
        paletteRow4=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow4),buildPalette(4));
        paletteRow5=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow5),buildPalette(5));
        paletteRow6=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow6),buildPalette(6));
        paletteRow7=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow7),buildPalette(7));
        paletteRow8=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow8),buildPalette(8));
        paletteRow9=new ColorGridControl(this, colorDialog.findViewById(ResourceIds.paletteRow9),buildPalette(9));

        resetLabel=StyleHelper.setTextResource(colorDialog.findViewById(ResourceIds.secondColorHint),ResourceIds2.secondColorHintText);

        if(this.key!=null) {
            textOptions.selectValueLater(this.key.getImagePath());
        }
        // Runs before show so the row visibility fits the fill type; it also writes the freshly
        // seeded controls back into the key.
        updateColorDisplay();
        colorDialog.show();
        // Registers this picker with FileStore while the dialog is open.
        FileStore.setController(this);
        refreshAccessibility();
        // Leaves notifications on, so later user changes in the dialog are reported.
        suppressNotify = false;
    }

    /**
     * Fits the dialog to its root view and refreshes the assistant popup if it is showing.
     */
    private void refreshAccessibility(){
        StyleHelper.resizeDialog(colorDialog,getColorRoot());
        if(AssistantPopup.isShowing()){
            AssistantPopup.refreshAssistant();
        }
    }


    /**
     * Does nothing until the color dialog's labels exist. Otherwise it refreshes the eight hex
     * labels, rebuilds the key from every dialog control, redraws the gradient preview,
     * re-highlights the palette and recomputes which rows show. Because it overwrites the whole
     * key, any caller that changes a dialog control should end up here.
     */
    public void updateColorDisplay() {
        if (redHexLabel == null) {
            return;
        }
        redHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, dialogRedBar.getProgress(), 0, 0));
        // Labels show the value in unpadded uppercase hex; for example, progress 10 shows "A" and
        // 255 shows "FF".
        redHexLabel.setText(Integer.toHexString(dialogRedBar.getProgress()).toUpperCase());
        // Green label switches its text colour above 200: 201 uses colour 23, while 200 keeps
        // colour 0.
        greenHexLabel.setTextColor(StyleHelper.getColor(dialogGreenBar.getProgress()>200? 23 :0));
        greenHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, 0, dialogGreenBar.getProgress(), 0));
        greenHexLabel.setText(Integer.toHexString(dialogGreenBar.getProgress()).toUpperCase());
        blueHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, 0, 0, dialogBlueBar.getProgress()));
        blueHexLabel.setText(Integer.toHexString(dialogBlueBar.getProgress()).toUpperCase());
        // Alpha label previews the complete first colour, including its alpha.
        alphaHexLabel.setBackgroundColor(StyleHelper.makeArgb(dialogAlphaBar.getProgress(), dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress()));
        alphaHexLabel.setText(Integer.toHexString(dialogAlphaBar.getProgress()).toUpperCase());

        bgRedHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, bgRedBar.getProgress(), 0, 0));
        bgRedHexLabel.setText(Integer.toHexString(bgRedBar.getProgress()).toUpperCase());
        bgGreenHexLabel.setTextColor(StyleHelper.getColor(bgGreenBar.getProgress()>200? 23 :0));
        bgGreenHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, 0, bgGreenBar.getProgress(), 0));
        bgGreenHexLabel.setText(Integer.toHexString(bgGreenBar.getProgress()).toUpperCase());
        bgBlueHexLabel.setBackgroundColor(StyleHelper.makeArgb(255, 0, 0, bgBlueBar.getProgress()));
        bgBlueHexLabel.setText(Integer.toHexString(bgBlueBar.getProgress()).toUpperCase());
        bgAlphaHexLabel.setBackgroundColor(StyleHelper.makeArgb(bgAlphaBar.getProgress(), bgRedBar.getProgress(), bgGreenBar.getProgress(), bgBlueBar.getProgress()));
        bgAlphaHexLabel.setText(Integer.toHexString(bgAlphaBar.getProgress()).toUpperCase());
        // Both flags are false when key is null; forToggle is fill type 0 and forImage is type 3.
        boolean forToggle = this.key!=null&&(Integer)primaryOptions.getSelectedItem().key==0;
        boolean forImage=this.key!=null&&(Integer)primaryOptions.getSelectedItem().key==3;
        if (this.key != null) {
            // For fill types 0 and 3 the four stroke channels are written as -1. The image path
            // becomes an empty string when the spinner has no selection.
            this.key.assignAll(dialogAlphaBar.getProgress(),dialogRedBar.getProgress(),dialogGreenBar.getProgress(),dialogBlueBar.getProgress(),forToggle||forImage?-1:bgAlphaBar.getProgress(), forToggle||forImage ?-1:bgRedBar.getProgress(),forToggle||forImage ?-1:bgGreenBar.getProgress(), forToggle||forImage ?-1:bgBlueBar.getProgress(),(Integer)primaryOptions.getSelectedItem().key,keyCountNormal.getCurrentValue(),keyCountShifted.getCurrentValue(),keyCountAlt.getCurrentValue(),keyCountMacro.getCurrentValue(),textOptions.getSelectedValue()==null?"":textOptions.getSelectedValue().toString());
            this.key.reset();
            // Gradient preview is drawn at the view's size in dp, using the same density rule as
            // redrawPreview.
            previewHexLabel.setBackground(this.key.getDrawable(0, 0, (int) (previewHexLabel.getWidth() / (StyleHelper.density == 0 ? 1 : StyleHelper.density)), (int) (previewHexLabel.getHeight() / (StyleHelper.density == 0 ? 1 : StyleHelper.density))));
            if (forImage) {
                this.key.getPaint();
                if (this.key.hasImagePath()) {
                    previewImage.setImageBitmap(this.key.getBitmap(-2, -2));
                }
            }
        }
        // Image fills show the image preview in place of the palette hint.
        previewImage.setVisibility(forImage ? View.VISIBLE : View.GONE);
        hintText.setVisibility(forImage ? View.GONE : View.VISIBLE);
        paletteRow0.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow1.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow2.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow3.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow4.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow5.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow6.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow7.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow8.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        paletteRow9.updateHighlight(dialogRedBar.getProgress(), dialogGreenBar.getProgress(), dialogBlueBar.getProgress());
        resetLabel.setVisibility(forToggle||forImage?View.GONE:View.VISIBLE);
        // Fill-type spinner and second-colour rows need purchases allowed plus extraEnabled or
        // showAlways.
        boolean showAdvanced=Entitlements.isPurchaseAllowed()&&(this.extraEnabled||this.showAlways);
        primaryOptions.setRowVisibility(showAdvanced?View.VISIBLE:View.GONE);
        textOptions.setRowVisibility(forImage?View.VISIBLE:View.GONE);
        // Image fills hide the first-colour rows and the gradient preview unless expanded is set.
        previewHexLabel.setVisibility((!forImage||expanded)?View.VISIBLE:View.GONE);
        actionLabel.setVisibility(showAdvanced&&!forToggle&&expanded?View.VISIBLE:View.GONE);
        actionLabel.setText(forImage?ResourceIds2.imageBackgroundColor:ResourceIds2.color);
        sectionA.setVisibility((!forImage||expanded)?View.VISIBLE:View.GONE);
        sectionB.setVisibility((!forImage||expanded)?View.VISIBLE:View.GONE);
        sectionC.setVisibility((!forImage||expanded)?View.VISIBLE:View.GONE);

        sectionD.setVisibility(this.showExtras && Entitlements.isPurchaseAllowed() && !forImage ? View.VISIBLE : View.GONE);
        // For example, with extraEnabled true, purchases allowed and fill type 0, the
        // second-colour rows stay hidden and the key's stroke channels were just set to -1.
        advancedRow.setVisibility(showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        sectionE.setVisibility(showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        sectionF.setVisibility(showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        sectionG.setVisibility(showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        sectionH.setVisibility(this.showExtras && Entitlements.isPurchaseAllowed() && showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        extraSection.setVisibility(showAdvanced && !forToggle && !forImage ? View.VISIBLE : View.GONE);
        // Fill type 1 labels the third row as end X and shows the end Y row; every other type
        // relabels the third row as radius and hides end Y.
        keyCountAlt.setTitle(this.key!=null&&(Integer)primaryOptions.getSelectedItem().key==1?ResourceIds2.gradientEndX:ResourceIds2.gradientRadius);
        keyCountMacro.setRowVisibility(this.key==null||!showAdvanced||forImage|| (Integer)primaryOptions.getSelectedItem().key!=1 ?View.GONE:View.VISIBLE);
        // Palette rows are hidden for image fills.
        paletteRow0.setVisible(!forImage);
        paletteRow1.setVisible(!forImage);
        paletteRow2.setVisible(!forImage);
        paletteRow3.setVisible(!forImage);
        paletteRow4.setVisible(!forImage);
        paletteRow5.setVisible(!forImage);
        paletteRow6.setVisible(!forImage);
        paletteRow7.setVisible(!forImage);
        paletteRow8.setVisible(!forImage);
        paletteRow9.setVisible(!forImage);
    }

    /**
     * Reloads the image file list into the spinner; it needs a color dialog to have been built.
     */
    public void refreshModeOptions() {
        textOptions.replaceAltItems(DesignerApp.loadImageFiles());
    }
    @Override
    public void setVisible(boolean visible){
        this.rootView.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    /**
     * Applies the usual posting rule without clearing suppressNotify afterwards.
     */
    public void notifyShowEvent() {
        if (!suppressNotify && showEvent != 8) {
            KeyboardHandler.sendMessageWithObject(showEvent,this.listener == null ? this : this.listener);
        }
    }

    /**
     * Visibility is updated first, even for suppressed changes. A suppressed change only consumes
     * the flag and leaves the key alone. Otherwise the key is either cleared or made from a copy
     * of defaultKey, then the bars and preview are loaded, the design is marked modified and
     * showEvent is posted.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateVisibility();
        if (suppressNotify) {
            suppressNotify = false;
            return;
        }
        if (b && toggleMode == 1 || !b && toggleMode == 0) {
            this.key = null;
        } else {
            if (this.key == null) {
                this.key = this.defaultKey.copy();
            }
            // Each bar that moves runs onProgressChanged, which can post its own showEvent, so one
            // toggle may send several messages.
            redBar.setProgress(this.key.getRed());
            greenBar.setProgress(this.key.getGreen());
            blueBar.setProgress(this.key.getBlue());
            redrawPreview();
        }
        if (DesignerApp.getCurrentDesign() != null) {
            DesignerApp.getCurrentDesign().setModified(true);
        }
        if (!suppressNotify) {
            KeyboardHandler.sendMessageWithObject(showEvent,this.listener == null ? this : this.listener);
        }
        suppressNotify = false;
    }

    /**
     * Single dispatcher for the inline panel and both dialogs, matched by view id. The confirm
     * test is a separate if, so it runs before the chain.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==ResourceIds.confirmButton&&this.selectedRow!=-1){
            TabbedDialog.showWithTitle(titleLabel.getText().toString(), this.selectedRow, this.selectedCol);
        }
        // Edit button, image path text and image view all post message 41 with this picker.
        if (v.getId() == ResourceIds.editColorButton || v.getId()==ResourceIds.imagePathText||v.getId()==ResourceIds.keyImage) {
            KeyboardHandler.sendMessageWithObject(41,this);
        } else if(v.getId()==ResourceIds.keyColorPreview){
            if(Entitlements.isPurchaseAllowed()){
                KeyboardHandler.sendMessageWithObject(132,this);
            } else {
                KeyboardHandler.sendMessageWithObject(41,this);
            }
        } else if(v.getId()==ResourceIds.colorDialogOk){
            applyAndClose();
        } else if(v.getId()==ResourceIds.hexDialogClose){
            dismissKeyDialog();
        } else if(v.getId()==ResourceIds.firstRedPlus){
            dialogRedBar.setProgress(dialogRedBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.firstRedMinus){
            dialogRedBar.setProgress(dialogRedBar.getProgress()-1);
        }   else if(v.getId()==ResourceIds.firstGreenPlus){
            dialogGreenBar.setProgress(dialogGreenBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.firstGreenMinus){
            dialogGreenBar.setProgress(dialogGreenBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.firstBluePlus){
            dialogBlueBar.setProgress(dialogBlueBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.firstBlueMinus){
            dialogBlueBar.setProgress(dialogBlueBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.firstAlphaPlus){
            dialogAlphaBar.setProgress(dialogAlphaBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.firstAlphaMinus){
            dialogAlphaBar.setProgress(dialogAlphaBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.secondRedPlus){
            bgRedBar.setProgress(bgRedBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.secondRedMinus){
            bgRedBar.setProgress(bgRedBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.secondGreenPlus){
            bgGreenBar.setProgress(bgGreenBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.secondGreenMinus){
            bgGreenBar.setProgress(bgGreenBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.secondBluePlus){
            bgBlueBar.setProgress(bgBlueBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.secondBlueMinus){
            bgBlueBar.setProgress(bgBlueBar.getProgress()-1);
        } else if(v.getId()==ResourceIds.secondAlphaPlus){
            bgAlphaBar.setProgress(bgAlphaBar.getProgress()+1);
        } else if(v.getId()==ResourceIds.secondAlphaMinus){
            bgAlphaBar.setProgress(bgAlphaBar.getProgress()-1);
        }  else if(v.getId()==ResourceIds.swapColorsButton){
            swapSliders();
        } else if (v.getId() ==ResourceIds.hexDigit0) {
            hexDigitIndex = 0;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexDigit1) {
            hexDigitIndex = 1;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexDigit2) {
            hexDigitIndex = 2;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexDigit3) {
            hexDigitIndex = 3;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexDigit4) {
            hexDigitIndex = 4;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexDigit5) {
            hexDigitIndex = 5;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexKey0) {
            // Hex keys write the digit at the selected position and advance to the next one
            key.setHexDigit(hexDigitIndex,"0");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexKey1) {
            key.setHexDigit(hexDigitIndex,"1");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() ==ResourceIds.hexKey2) {
            key.setHexDigit(hexDigitIndex,"2");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey3) {
            key.setHexDigit(hexDigitIndex,"3");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey4) {
            key.setHexDigit(hexDigitIndex,"4");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey5) {
            key.setHexDigit(hexDigitIndex,"5");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey6) {
            key.setHexDigit(hexDigitIndex,"6");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey7) {
            key.setHexDigit(hexDigitIndex,"7");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey8) {
            key.setHexDigit(hexDigitIndex,"8");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKey9) {
            key.setHexDigit(hexDigitIndex,"9");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyA) {
            key.setHexDigit(hexDigitIndex,"A");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyB) {
            key.setHexDigit(hexDigitIndex,"B");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyC) {
            key.setHexDigit(hexDigitIndex,"C");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyD) {
            key.setHexDigit(hexDigitIndex,"D");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyE) {
            key.setHexDigit(hexDigitIndex,"E");
            hexDigitIndex++;
            updateHexDigits();
        } else if (v.getId() == ResourceIds.hexKeyF) {
            key.setHexDigit(hexDigitIndex,"F");
            hexDigitIndex++;
            updateHexDigits();
        }
        // Wraps after the sixth digit. A key pressed at index 5 leaves 6, which becomes 0, so
        // typing cycles through the six positions.
        if (hexDigitIndex == 6) {
            hexDigitIndex = 0;
        }
    }

    /**
     * Serves inline and dialog sliders alike. Inline bars write their channel into the key
     * directly, while dialog bars reach it only through updateColorDisplay. Every call redraws the
     * inline preview, then posts showEvent unless suppressed or disabled.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        int id = seekBar.getId();
        if (key != null) {
            if (id == ResourceIds.redSeekBar) {
                key.setRed(i);
            } else if (id == ResourceIds.greenSeekBar) {
                key.setGreen(i);
            } else if (id == ResourceIds.blueSeekBar) {
                key.setBlue(i);
            }
        }
        redrawPreview();
        // Any of the eight dialog bars triggers a full rebuild of the key and the dialog rows.
        if (id == ResourceIds.firstRedSeekBar||id==ResourceIds.firstGreenSeekBar||id==ResourceIds.firstBlueSeekBar||id==ResourceIds.firstAlphaSeekBar||id==ResourceIds.secondRedSeekBar||id==ResourceIds.secondGreenSeekBar||id==ResourceIds.secondBlueSeekBar||id==ResourceIds.secondAlphaSeekBar) {
            updateColorDisplay();
        }
        if (!suppressNotify && showEvent != 8) {
            KeyboardHandler.sendMessageWithObject(showEvent,this.listener == null ? this : this.listener);
        }
        // Cleared on every call, so one suppression covers exactly one callback.
        suppressNotify = false;
    }
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Re-anchors a showing assistant popup to the color dialog's window.
        if(AssistantPopup.isShowing()&&colorDialog.getWindow()!=null){
            AssistantPopup.showInstance(colorDialog.getWindow().getDecorView());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Posts hideEvent when a drag ends; unlike onProgressChanged it leaves suppressNotify
     * unchanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!suppressNotify && hideEvent != 8) {
            KeyboardHandler.sendMessageWithObject(hideEvent,this.listener == null ? this : this.listener);
        }
    }

    /**
     * Copies the dialog's first colour to the inline bars, and each moved bar writes into the key.
     * It then fixes the fill type and image path, resets the key, marks the design modified and
     * invalidates the keyboard preview. Finally it posts showEvent and closes the dialog, nulling
     * colorDialog so getOpenPicker returns null.
     */
    void applyAndClose() {
        redBar.setProgress(dialogRedBar.getProgress());
        greenBar.setProgress(dialogGreenBar.getProgress());
        blueBar.setProgress(dialogBlueBar.getProgress());
        key.setGradientType((Integer)primaryOptions.getSelectedItem().key);
        // Image path is kept only for fill type 3 with a selected file; every other case stores an
        // empty string.
        key.setImagePath(key.getGradientType()==3&&textOptions.getSelectedValue()!=null?textOptions.getSelectedValue().toString():"");
        key.reset();
        DesignerApp.getCurrentDesign().setModified(true);
        KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        if (!suppressNotify && showEvent != 8) {
            KeyboardHandler.sendMessageWithObject(showEvent,this.listener == null ? this : this.listener);
        }
        if (colorDialog != null) {
            if (colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
            colorDialog.hide();
            colorDialog = null;
        }
        redrawPreview();

    }

    public FillStyle getKey() {
        return this.key;
    }

    public SpinnerRow getTextOptions() {
        return textOptions;
    }

    public SpinnerRow getModeOptions() {
        return primaryOptions;
    }

    /**
     * Returns the same object as getKey.
     */
    public FillStyle getSelectedKey() {
        return this.key;
    }

    public boolean isEnabledChecked() {
        return this.enabledCheck.isChecked();
    }

    void refreshView() {
        redrawPreview();
    }





    /**
     * Resets the key and takes its hex text from toHex(false), which must hold at least six
     * characters. It then paints the dialog's colour preview and the inline preview, puts one
     * character into each digit button, and highlights the selected position.
     */
    private void updateHexDigits() {
        key.reset();
        String hex=key.toHex(false);
        TextView colorPreview= keyDialog.findViewById(ResourceIds.keyColorPreview);
        colorPreview.setBackgroundColor(StyleHelper.makeArgb(255,key.getRed(),key.getGreen(),key.getBlue()));
        colorPreview.setVisibility(this.key.getGradientType()==3?View.GONE:View.VISIBLE);
        redrawPreview();
        // Index 6 also highlights digit 0, because onClick wraps the index only after this method
        // returns.
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit0),hexDigitIndex==0||hexDigitIndex==6);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit0)).setText(hex.substring(0,1));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit0)).setTextColor(StyleHelper.getColor(0));
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit1), hexDigitIndex == 1);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit1)).setText(hex.substring(1,2));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit1)).setTextColor(StyleHelper.getColor(0));
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit2), hexDigitIndex == 2);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit2)).setText(hex.substring(2,3));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit2)).setTextColor(StyleHelper.getColor(0));
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit3), hexDigitIndex == 3);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit3)).setText(hex.substring(3,4));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit3)).setTextColor(StyleHelper.getColor(0));
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit4), hexDigitIndex == 4);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit4)).setText(hex.substring(4,5));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit4)).setTextColor(StyleHelper.getColor(0));
        StyleHelper.setTextSelected((TextView)keyDialog.findViewById(ResourceIds.hexDigit5), hexDigitIndex == 5);
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit5)).setText(hex.substring(5,6));
        ((TextView) keyDialog.findViewById(ResourceIds.hexDigit5)).setTextColor(StyleHelper.getColor(0));
    }

    /**
     * Body is hidden only while hasToggle is set and the checkbox says "no own fill". For mode 1
     * that means checked and for mode 0 unchecked; with any other mode it is always hidden while
     * hasToggle is set.
     */
    private void updateVisibility() {
        this.bodyLayout.setVisibility(hasToggle&&(enabledCheck.isChecked()||toggleMode!=1)&&(!enabledCheck.isChecked()||toggleMode!=0)?View.GONE:View.VISIBLE);
        redrawPreview();
    }

    /**
     * Finds the picker's own root inside root by viewID and builds it without a listener.
     */
    public KeyColorPicker(int labelRes, int viewID, View root, int callbackCode, FillStyle key, boolean extras){
        this(labelRes, root.findViewById(viewID), callbackCode, null, key, extras);
    }
    public KeyColorPicker(int labelRes, View root, int callbackCode, boolean extras){
        this(labelRes, root, callbackCode, null, null, extras);
    }

    /**
     * No checkbox, mode 1 and an empty label. The listener is stored only after the chained
     * constructor returns, so messages during construction carry the picker itself.
     */
    public KeyColorPicker(int labelRes, View root, int callbackCode, ColorSchemeControl listener, FillStyle key, boolean extras) {
        this(labelRes, root, callbackCode, key, "", false, 1, extras);
        this.listener = listener;
        if(Entitlements.isPurchaseAllowed()){
            applyFlags(5);
        }
    }

    /**
     * Shows the checkbox with the given label and mode.
     */
    public KeyColorPicker(int labelRes, View root, int callbackCode, FillStyle fillStyle,  ColorSchemeControl listener, String label, int mode, boolean extras) {
        this(labelRes, root, callbackCode, fillStyle, label, true, mode, extras);
        this.listener = listener;
    }

    /**
     * Passes 8 as hideCallback, so this path never posts drag-end messages.
     */
    public KeyColorPicker(int labelRes, View root, int showCallback, FillStyle fillStyle, String label, boolean enabledCheckedInit, int mode, boolean extras) {
        this(labelRes, root, showCallback, 8, fillStyle, label, enabledCheckedInit, mode, extras);
    }
    /**
     * Main constructor. keyPreview, keyImage and textAction are assigned before updateVisibility,
     * because its redrawPreview call uses them.
     */
    public KeyColorPicker(int labelRes, View root, int showCallback, int hideCallback, FillStyle fillStyle, String label, boolean enabledCheckedInit, int mode, boolean extras) {
        this.rootView=root;
        this.container = root.findViewById(ResourceIds.colorControl);
        this.showEvent = showCallback;
        this.hideEvent = hideCallback;
        this.key = fillStyle;
        this.hasToggle = enabledCheckedInit;
        this.toggleMode = mode;
        this.defaultKey = new FillStyle();

        this.extraEnabled = extras;

        this.keyPreview = StyleHelper.styleTextHighlight((TextView) root.findViewById(ResourceIds.keyColorPreview));
        this.keyPreview.setOnClickListener(this);
        this.keyImage=(ImageView)root.findViewById(ResourceIds.keyImage);
        this.keyImage.setOnClickListener(this);
        this.textAction=StyleHelper.styleTextDefault((TextView)root.findViewById(ResourceIds.imagePathText));
        this.textAction.setOnClickListener(this);

        this.titleLabel = StyleHelper.findTextView(ResourceIds.colorTitle, root);
        titleLabel.setText(StringResources.getString2(labelRes));
        // Label resource -1 hides the title.
        if(labelRes==-1){
            this.titleLabel.setVisibility(View.GONE);
        }
        this.labelView = (TextView) root.findViewById(ResourceIds.colorLabel);
        this.labelView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));


        this.bodyLayout = (LinearLayout) root.findViewById(ResourceIds.colorBody);

        // Inline bars start at the key's channels, or at 0 when there is no key.
        this.redBar = StyleHelper.setupSeekBar(ResourceIds.redSeekBar, 0, 255, root, this, key == null ? 0 : key.getRed(), 8, DrawableResIds.seekBarRed);
        this.greenBar = StyleHelper.setupSeekBar(ResourceIds.greenSeekBar, 0, 255, root, this, key == null ? 0 : key.getGreen(), 9, DrawableResIds.seekBarGreen);
        this.blueBar = StyleHelper.setupSeekBar(ResourceIds.blueSeekBar, 0, 255, root, this, key == null ? 0 : key.getBlue(), 10, DrawableResIds.seekBarBlue);

        this.enabledCheck = StyleHelper.styleCheckBox((CheckBox) root.findViewById(ResourceIds.colorEnabledCheck), this);
        this.enabledCheck.setText(label);
        // Lets the first setChecked reach onCheckedChanged as a suppressed call that leaves the
        // key untouched; the constructor clears the flag at its end in case no callback ran.
        this.suppressNotify = true;
        // For example, mode 1 with no key starts checked, and mode 0 with a key also starts
        // checked.
        this.enabledCheck.setChecked(enabledCheckedInit &&  (mode == 1 && key == null || mode == 0 && key != null));
        this.enabledCheck.setVisibility(enabledCheckedInit ? View.VISIBLE : View.GONE);
        updateVisibility();
        StyleHelper.styleTextButton((TextView) root.findViewById(ResourceIds.editColorButton), this).setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.iconEdit), null, null, null);

        this.confirmButton=StyleHelper.styleButton((Button) root.findViewById(ResourceIds.confirmButton), this);
        // Disabled until setSelection supplies a row and column.
        StyleHelper.setButtonEnabled(this.confirmButton,false);

        this.previewHolder=new KeyControl(this.rootView.findViewById(ResourceIds.keyControl));
        if (this.key != null) {
            redrawPreview();
        }
        this.suppressNotify = false;
    }

    // Color of a cell in the 9x9 blend palette; row and column each range over 0..8 in steps of 255/8
    private Integer[] computeBlendColor(int max, int i) {
        // Row index max and column index i each step by 31.875, which is 255/8. For example, max 2
        // and i 5 give sum 7, so red is 0, green is 4*31.875 = 127 and blue is 95. With max 6 and
        // i 5, green is capped at 255, red is 191 and blue is 159.
        int sum=max+i;
        int red=sum<=8?Math.max(0,(int)((max-i)*31.875f)):(int)((max)*31.875f);
        int green=(int)Math.min(255f,(sum-Math.abs(max-i))*31.875f);
        int blue=sum<=8?Math.max(0,(int)((i-max)*31.875f)):(int)((i)*31.875f);
        return new Integer[]{red,green,blue};
    }

    // Rows 0..8 are blended colors, row 9 holds fixed preset colors
    private List buildPalette(int paletteOffset) {
        List items=new ArrayList();
        // Each of rows 0..8 produces nine blended triples; any offset of 9 or more gets the fixed
        // list of nine {red, green, blue} triples.
        if(paletteOffset<9) {
            for (int i=0;i<9;i++) {
                items.add(computeBlendColor(paletteOffset,i));
            }
        } else {
            items.add(new Integer[]{13,71,161});
            items.add(new Integer[]{167,202,231});
            items.add(new Integer[]{187,222,251});
            items.add(new Integer[]{227,242,253});
            items.add(new Integer[]{121,85,72});
            items.add(new Integer[]{181,145,132});
            items.add(new Integer[]{20,20,50});
            items.add(new Integer[]{244,67,54});
            items.add(new Integer[]{255,191,179});


        }
        return items;
    }

    /**
     * The lock hint names the product a locked row needs; it is shown as the row's label.
     */
    public void setLockHint(int hint) {
        setLabelFromCode(hint);
    }

    /**
     * Shows the copy and paste button for colours, or hides it.
     */
    public void setPanelVisible(boolean visible) {
        // Showing goes through applyFlags(5); hiding only sets the KeyControl view to GONE.
        if (visible) {
            applyFlags(5);
        } else {
            previewHolder.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Drops the copy-source mark from the copy and paste button.
     */
    public void clearSelection() {
        previewHolder.setSelectedState(false);
    }

    /**
     * The picker whose color dialog was built last; the guided tour points at rows inside that
     * dialog. null while no color dialog is open.
     */
    private static KeyColorPicker openPicker;

    /**
     * openPicker is never cleared on close; the null check on colorDialog is what makes this
     * return null after applyAndClose.
     */
    public static KeyColorPicker getOpenPicker() {
        return colorDialog != null ? openPicker : null;
    }

    /**
     * Gradient start X row of the last color dialog; null before one has been built.
     */
    public SeekBarRow getGradientStartRow() {
        return keyCountNormal;
    }

    /**
     * The fill type row of the open color dialog, or null while none is open.
     */
    public static KeyViewStyler getOpenFillTypeRow() {
        return getOpenPicker() != null ? getOpenPicker().primaryOptions : null;
    }

    /**
     * True while the picker holds no colour of its own, so the default applies.
     */
    public boolean isDefault() {
        return this.key == null;
    }
}
