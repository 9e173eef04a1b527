/*
 * Edits one color scheme row: a checkbox, a preview keyboard, an apply button and a dialog of
 * seven KeyColorPicker controls working on a KeyboardTheme2. A checked box means the control holds
 * no set of its own and colorSet is null. Unchecking creates or copies a set, checking deletes it
 * through KeyboardDatabase, and suppressCheckEvent lets code change the box without those effects.
 * Tapping the preview or the scheme button runs showDialog, which seeds the pickers from colorSet.
 * The done button runs dismissDialog, which has saveColors copy the pickers back and refresh the
 * previews, then sends primaryAction through KeyboardHandler.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.core.StyleHelper;
import app.keyboard.FillStyle;
import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardTheme2;
import app.keyboard.PageLayout;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import app.ui.AssistantPopup;
import app.ui.TabbedDialog;

public class ColorSchemeControl extends KeyViewStyler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener
{
	private final TextView labelView;
	private final TextView titleView;
	private final KeyboardView keyboardView;
	private final KeyControl previewHolder;

	private Dialog dialog;
	private CheckBox checkBox;
	private KeyColorPicker mainColorControl, keyColorControl, textColorControl, shiftColorControl, altColorControl, ctrlColorControl, fnColorControl;

	private KeyboardTheme2 colorSet;
	private KeyboardTheme2 clipboardColors = null;
	// Message ids sent through KeyboardHandler, 8 sends nothing
	private int primaryAction;
	private int secondaryAction = 8;
	private final int variant;

	private final View contentView;
	private boolean updateAllKeys = false;

	private final boolean allowEdit;
	private final boolean hasColorSet;

	private boolean alwaysShowKeys;
	private Button applyButton;
	private int selectedRow = -1, selectedCol = -1;
	private float posX, posY;
	private boolean suppressCheckEvent;

	private ScrollView scrollView;
	private KeyboardView dialogKeyboard;
	
	private KeyboardDesign keyCodeSettings;
	private KeyboardPage keyboardSettings;
	private GridCell layoutSettings;
	private PageLayout keySettings;
	private int selectionType = 0;

	// Set by disableKeyboard(); switches off the flags of the keyboard previews
	private boolean keyboardDisabled = false;

	/**
	 * hasColorSet decides whether the checkbox appears at all. With hasColorSet true, a null
	 * colorSet starts the box checked.
	 */
	public ColorSchemeControl(int title, View view, KeyboardTheme2 colorSet, String checkBoxTitle, boolean hasColorSet,
			int primaryAction, boolean allowEdit, int variant)
	{
		this.rootView = view;

		headerView = view.findViewById(ResourceIds.header);
		this.colorSet = colorSet;

		this.primaryAction = primaryAction;
		this.variant = variant;
		contentView = view.findViewById(ResourceIds.colorSchemeContent); 
		labelView = StyleHelper.findTextView(ResourceIds.title, view); 
		labelView.setText(StringResources.getString2(title));

		titleView = (TextView) view.findViewById(ResourceIds.subtitle);
		titleView.setTextColor(StyleHelper.getColor(29));
		
		keyboardView = (KeyboardView)view.findViewById(ResourceIds.keyboardView);
		keyboardView.setOnClickListener(this);
		keyboardView.setSeparateKeyColorKeySet(colorSet);
		// keyboardDisabled is still false here, so the preview starts movable and its edit flag
		// follows allowEdit alone; disableKeyboard switches both off later.
		keyboardView.setMovementFlag(!keyboardDisabled);
		keyboardView.setFlagN(allowEdit == true && !keyboardDisabled);

		this.allowEdit = allowEdit;
		this.hasColorSet = hasColorSet;

		checkBox = StyleHelper.styleCheckBox((CheckBox)view.findViewById(ResourceIds.checkBox), null);
		checkBox.setText(checkBoxTitle); 
		
		boolean colorSetEnabled = (hasColorSet == true && colorSet == null);
		checkBox.setChecked(colorSetEnabled);
		checkBox.setVisibility(hasColorSet == true ? View.VISIBLE : View.GONE);
		// The listener is attached after the initial setChecked, so building the control fires no
		// onCheckedChanged and sends no message.
		checkBox.setOnCheckedChangeListener(this);
		updateVisibility(colorSetEnabled);

		applyButton = StyleHelper.styleButton((Button)this.rootView.findViewById(ResourceIds.applyButton), this);
		// Stays disabled until setSelection stores a row and column for onClick to pass to
		// TabbedDialog.
		StyleHelper.setButtonEnabled(applyButton, false);
		
		previewHolder = new KeyControl(this.rootView.findViewById(ResourceIds.keyControl));

		TextView ktb = (TextView)view.findViewById(ResourceIds.colorSchemeButton);
		StyleHelper.styleTextButton(ktb, this).setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.kd6_ic_keyboard_theme), null, null, null);
	}

	private void showDialog()
	{
		// Without a main activity nothing is built, so dialog, the pickers and dialogKeyboard keep
		// their previous values.
		if(DesignerApp.getMainActivity() == null)
			return;
		
		if(DesignerApp.getDesignerOrNull() != null)
			DesignerApp.getDesignerOrNull().setListenerScroll(this);

		dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.Kd6Dialog);
		dialog.setCancelable(true);
		dialog.setContentView(LayoutResIds.k6_page_color_scheme);
		// The dialog width is 90 percent of the screen; for example, 1080 px gives 972 px after
		// the cast truncates.
		if(dialog.getWindow() != null)
			dialog.getWindow().getAttributes().width = (int) ((float)StyleHelper.getScreenWidth() * 0.9f);

		scrollView = (ScrollView)dialog.findViewById(ResourceIds.scrollView);
		dialog.setOnShowListener(this);
		
		// Opening the editor on a control without its own set creates one and unchecks the box
		// silently. The flag makes onCheckedChanged return early, so no set is replaced or deleted
		// and no message is sent.
		if(colorSet == null)
		{
			colorSet = new KeyboardTheme2();
			colorSet.applyAlpha(DesignerApp.getCurrentDesign().getBaseFontSize());
			suppressCheckEvent = true;
			checkBox.setChecked(false);
			suppressCheckEvent = false;
		}

		dialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.kd6_dialog_background_universal : DrawableResIds.kd6_dialog_background_universal_background);

		dialogKeyboard = (KeyboardView)dialog.findViewById(ResourceIds.keyboardView);
		dialogKeyboard.setSeparateKeyColorKeySet(colorSet);
		dialogKeyboard.setMovementFlag(!keyboardDisabled);
		dialogKeyboard.setFlagN(allowEdit == true && !keyboardDisabled);
		
		// Each picker is seeded from one getter of colorSet, and saveColors writes them back in
		// the same pairs: back, fore, subFunction, then the borders for shift, alt, ctrl and fn.
		// posX, posY and alwaysShowKeys are read only here, so setPosition and setAlwaysShowKeys
		// must come before the dialog opens.
		mainColorControl = new KeyColorPicker(ResourceIds2.key_back_raise_color, dialog.findViewById(ResourceIds.backColor), 43, this,
				colorSet.getBack(), true);
		mainColorControl.setLabelFromCode(Entitlements.isPurchaseAllowed() ==  true ? ResourceIds2.no_key_back : -1);
		mainColorControl.setAlwaysVisible(alwaysShowKeys);
		mainColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		mainColorControl.setScale(posX, posY);
		mainColorControl.setPlacement(0, 3);
		
		keyColorControl = new KeyColorPicker(ResourceIds2.key_fore_back_color, dialog.findViewById(ResourceIds.foreColor), 43, this, colorSet.getFore(),
				false);
		keyColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		keyColorControl.setPlacement(0, 1);
		
		textColorControl = new KeyColorPicker(ResourceIds2.key_text_back_color, dialog.findViewById(ResourceIds.subFunctionColor), 43, this,
				colorSet.getSubFunction(), false);
		textColorControl.setVisible(allowEdit);
		textColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		textColorControl.setPlacement(0, 2);

		shiftColorControl = new KeyColorPicker(ResourceIds2.key_modifier_border_top_color_shift, dialog.findViewById(ResourceIds.borderTopColor), 43, colorSet.getBorderTop(), this,
				StringResources.getString2(ResourceIds2.bmp_shift_key), 0, false);
		shiftColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		shiftColorControl.setPlacement(0, 1);

		altColorControl = new KeyColorPicker(-1, dialog.findViewById(ResourceIds.borderRightColor), 43, colorSet.getBorderRight(), this, StringResources.getString2(ResourceIds2.bmp_alt_key), 0, false);
		altColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		altColorControl.setPlacement(0, 2);

		ctrlColorControl = new KeyColorPicker(-1, dialog.findViewById(ResourceIds.borderBottomColor), 43, colorSet.getBorderBottom(), this, StringResources.getString2(ResourceIds2.bmp_ctrl_key), 0, false);
		ctrlColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		ctrlColorControl.setPlacement(0, 2);

		fnColorControl = new KeyColorPicker(-1, dialog.findViewById(ResourceIds.borderLeftColor), 43, colorSet.getBorderLeft(), this, StringResources.getString2(ResourceIds2.bmp_fn_key), 0,
				false);
		fnColorControl.setExtrasEnabled(Entitlements.isPurchaseAllowed());
		fnColorControl.setPlacement(0, 3);

		// With the keyboard disabled, the fore and sub function pickers are hidden, but saveColors
		// still reads them.
		if(keyboardDisabled)
		{
			keyColorControl.setVisible(false);
			textColorControl.setVisible(false);
		}

		StyleHelper.styleButton((Button)dialog.findViewById(ResourceIds.doneButton), this);

		// The previews are pointed at the current colorSet before showing. The window is resized
		// to dialogContent once it is shown.
		refreshKeyboards();
		
		if(dialog != null)
			dialog.show();

		updateDialogPosition();
	}

	private void updateDialogPosition()
	{
		StyleHelper.resizeDialog(dialog, getDialogView());
		if (AssistantPopup.isShowing() == true)
			AssistantPopup.refreshAssistant();
	}

	// Hides the content depending on the check state and the variant
	private void updateVisibility(boolean colorSetEnabled)
	{
		// With hasColorSet false the content is always visible. Otherwise variant 0 hides it while
		// unchecked and shows it while checked. Variant 1 hides it while checked and shows it
		// while unchecked. Any other variant, for example 2, hides it in both states.
		contentView.setVisibility(hasColorSet == true && (colorSetEnabled == true || variant != 1) && (colorSetEnabled == false || variant != 0) ? View.GONE : View.VISIBLE);
	}

	public void refreshKeyboards()
	{
		// The row preview falls back to defaultColors while colorSet is null. The dialog preview
		// exists only after showDialog and gets colorSet as it is.
		keyboardView.setSeparateKeyColorKeySet(colorSet != null ? colorSet : defaultColors);
		keyboardView.postInvalidate();

		KeyboardView dKeyboard = dialogKeyboard;
		
		if(dKeyboard != null)
		{
			dKeyboard.setSeparateKeyColorKeySet(colorSet);
			dialogKeyboard.postInvalidate();
		}
		
		KeyboardView.invalidateViewById(ResourceIds.previewKeyboardView);
	}

	public void saveColors()
	{
		// Needs the pickers built by showDialog. A null colorSet, meaning a checked box, saves
		// nothing.
		if(colorSet == null)
			return;
		
		colorSet.setBack(mainColorControl.getSelectedKey());
		colorSet.setFore(keyColorControl.getSelectedKey());
		colorSet.setSubFunction(textColorControl.getSelectedKey());
		colorSet.setBorderTop(shiftColorControl.getSelectedKey());
		colorSet.setBorderRight(altColorControl.getSelectedKey());
		colorSet.setBorderBottom(ctrlColorControl.getSelectedKey());
		colorSet.setBorderLeft(fnColorControl.getSelectedKey());
		colorSet.recycle();
		
		// Selected keys without a fill style are passed colorSet itself, while keys that have one
		// are passed colorSet.copy().
		if(updateAllKeys == true)
		{
			for(PageLayout key: (List<PageLayout>)DesignerApp.getSelectedKeys())
			{
				if(key.getFillStyle() == null)
					key.setFillStyle(colorSet);
				else
					key.setFillStyle(colorSet.copy());
			}
		}

		refreshKeyboards();
		mainColorControl.redrawPreview();
		keyColorControl.redrawPreview();
		textColorControl.redrawPreview();
	}
	
	/**
	 * Clears the guard used around programmatic setChecked calls, so the next toggle runs
	 * onCheckedChanged fully.
	 */
	public void resetSuppressCheck()
	{
		suppressCheckEvent = false;
	}
	
	public void setSecondaryAction(int action)
	{
		secondaryAction = action;
	}
	public void setKeyFlags(int...flags)
	{
		previewHolder.bind(this, flags);
	}

	public void setLabelVisible(boolean visibility)
	{
		StyleHelper.setTextColorForState(labelView, visibility);
		refresh();
	}

	/**
	 * Enables apply; onClick then opens TabbedDialog with the label text and this row and column.
	 */
	public void setSelection(int row, int col)
	{
		selectedRow = row;
		selectedCol = col;
	
		StyleHelper.setButtonEnabled(applyButton, true);
	}

	public void setApplyVisible(boolean visibility)
	{
		applyButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public void setPosition(float x, float y)
	{
		posX = x;
		posY = y;
	}
	
	public void setAlwaysShowKeys(boolean alwaysShowKeys)
	{
		this.alwaysShowKeys = alwaysShowKeys;
	}
	
	/**
	 * Syncs the checkbox to the new set without running onCheckedChanged, so no set is deleted or
	 * created and no action message is sent. The box ends checked only when hasColorSet is true
	 * and the new set is null.
	 */
	public void setColorSet(KeyboardTheme2 colorSet)
	{
		this.colorSet = colorSet;

		boolean isChecked = (hasColorSet == true && colorSet == null);
		updateVisibility(isChecked);
		
		suppressCheckEvent = true;
		checkBox.setChecked(isChecked);
		suppressCheckEvent = false;
		
		keyboardView.setSeparateKeyColorKeySet(colorSet != null ? colorSet : defaultColors);
		keyboardView.postInvalidate();
		
		if(Entitlements.isPurchaseAllowed())
			setKeyFlags(4);
	}

	public void setClipboardColors(KeyboardTheme2 clipboard)
	{
		this.clipboardColors = clipboard;
	}

	/**
	 * Stores keyCodeSettings and the given selectionType. setKeySettings, setKeyboardSettings and
	 * setLayoutSettings set selectionType to 4, 5 and 6, so whichever of these four runs last
	 * decides getSelectionType.
	 */
	public void setPrimaryAction(KeyboardDesign keyCodeSettings, int selectionType)
	{
		this.keyCodeSettings = keyCodeSettings;
		this.selectionType = selectionType;
	}

	public void setKeySettings(PageLayout keySettings)
	{
		this.keySettings = keySettings;
		selectionType = 4;
	}
	
	public void setKeyboardSettings(KeyboardPage keyboardSettings)
	{
		this.keyboardSettings = keyboardSettings;
		selectionType = 5;
	}

	public void setLayoutSettings(GridCell layoutSettings)
	{
		this.layoutSettings = layoutSettings;
		selectionType = 6;
	}

	public void setTitle(int title)
	{
		titleView.setText(StringResources.getString2(title));
	}

	public void setSeparateKeyBackground(FillStyle colors)
	{
		keyboardView.setSeparateKeyBackgroundColor(colors);
	}
	
	@Override
	public void setVisible(boolean visibility)
	{
		rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	void dismissDialog()
	{
		// Colors are written back before the window closes and before primaryAction is sent, so
		// the receiver of that message sees the saved set. Requires showDialog to have run, as
		// dialog is null before it.
		saveColors();
		dialog.dismiss();
		
		if(primaryAction != 8)
			KeyboardHandler.sendMessage(primaryAction);
	}

	public void markUpdateAllKeys()
	{
		updateAllKeys = true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Programmatic setChecked calls set this flag first and clear it after, so the listener
		// skips its side effects once. CompoundButton calls the listener only when the state
		// really changes.
		if(suppressCheckEvent == true)
		{
			suppressCheckEvent = false;
			return;
		}
		
		// Unchecked: the control gets an own color set
		if(isChecked == false)
		{
			// A clipboard set takes priority, and its copy replaces any set the control already
			// holds. With updateAllKeys, only selected keys without a fill style are passed the
			// new set.
			if(clipboardColors != null)
			{
				colorSet = clipboardColors.copy();
				colorSet.applyAlpha(DesignerApp.getCurrentDesign().getBaseFontSize());

				if(updateAllKeys == true)
				{
					for(PageLayout key: (List<PageLayout>)DesignerApp.getSelectedKeys())
						if(key.getFillStyle() == null)
							key.setFillStyle(colorSet);
				}
			}
			else if(colorSet == null)
			{
				// Without clipboard colors, a fresh set is made only when none exists; an existing
				// set is kept.
				colorSet = new KeyboardTheme2();
				colorSet.applyAlpha(DesignerApp.getCurrentDesign().getBaseFontSize());
	
				if(updateAllKeys == true)
				{
					for(PageLayout key: (List<PageLayout>)DesignerApp.getSelectedKeys())
						if(key.getFillStyle() == null)
							key.setFillStyle(colorSet);
				}
			}
		}
		else if(isChecked && colorSet != null)
		{
			// Checking the box removes own colors. With updateAllKeys, every selected key's fill
			// style is deleted from KeyboardDatabase first, then the control's set. A null
			// colorSet skips this branch.
			if(updateAllKeys == true)
			{
				for(PageLayout key: (List<PageLayout>)DesignerApp.getSelectedKeys())
				{
					if(key.getFillStyle() != null)
						KeyboardDatabase.deleteColorSet(key.getFillStyle());
				}
			}
			KeyboardDatabase.deleteColorSet(colorSet);
		
			colorSet = null;
		}

		updateVisibility(isChecked);

		// Both the design and the previews are redrawn after every toggle that passes the guard.
		DesignerApp.getCurrentDesign().invalidate();
		refreshKeyboards();
		
		if(suppressCheckEvent == false && primaryAction != 8)
			KeyboardHandler.sendMessage(primaryAction);

		// secondaryAction goes out only on unchecking. For example, with primaryAction 3 and
		// secondaryAction 8, unchecking sends only message 3.
		if(suppressCheckEvent == false && isChecked == false && secondaryAction != 8)
			KeyboardHandler.sendMessage(secondaryAction);

		suppressCheckEvent = false;
	}
	
	@Override
    public void onClick(View view)
    {
		// Apply needs a selection from setSelection; -1 means none yet.
		if(view.getId() == ResourceIds.applyButton && selectedRow != -1)
			TabbedDialog.showWithTitle(labelView.getText().toString(), selectedRow, selectedCol);

		if(view.getId() == ResourceIds.colorSchemeButton || view.getId() == ResourceIds.keyboardView)
		{
			showDialog();

			if(AssistantPopup.isShowing() == true)
			{
				// The assistant scene is hidden only if it waits for action 43 and has input text.
				if(AssistantPopup.getWaitingActions() != null && AssistantPopup.getWaitingActions().contains(43) && AssistantPopup.hasInputText())
					AssistantPopup.hideScene();
			}
		}

		if(view.getId() == ResourceIds.doneButton)
			dismissDialog();
    }

	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		// Re-anchors a visible assistant popup on the dialog's decor view.
		if(AssistantPopup.isShowing() && dialog.getWindow() != null)
			AssistantPopup.showInstance(dialog.getWindow().getDecorView());
	}
	
	public View getDialogView()
	{
		return dialog.findViewById(ResourceIds.dialogContent);
	}

	public KeyViewStyler getChannelControl()
	{
		// Returns null before showDialog, since the picker is created there.
		return mainColorControl;
	}

	public KeyboardTheme2 getColorSet()
	{
		return colorSet;
	}

	public KeyboardDesign getPrimaryAction()
	{
		return keyCodeSettings;
	}

	public PageLayout getKeySettings()
	{
		return keySettings;
	}

	public KeyboardPage getKeyboardSettings()
	{
		return keyboardSettings;
	}
	public GridCell getLayoutSettings()
	{
		return layoutSettings;
	}

	public ScrollView getScrollView()
	{
		return scrollView;
	}

	public int getSelectionType()
	{
		return selectionType;
	}

	public void disableKeyboard()
	{
		// Takes effect on the row preview at once. The dialog preview flags and the hiding of two
		// pickers apply on the next showDialog.
		keyboardDisabled = true;
		keyboardView.setMovementFlag(!keyboardDisabled);
		keyboardView.setFlagN(false);
		keyboardView.postInvalidate();
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	/**
	 * The lock hint names the product a locked row needs; it is shown as the row's subtitle.
	 */
	public void setLockHint(int hint)
	{
		setTitle(hint);
	}

	/**
	 * Shows the copy and paste button for colour sets, or hides it.
	 */
	public void setPanelVisible(boolean visible)
	{
		if(visible)
			setKeyFlags(4);
		else
			previewHolder.getView().setVisibility(View.GONE);
	}

	/**
	 * Drops the copy-source mark from the copy and paste button.
	 */
	public void clearSelection()
	{
		previewHolder.setSelectedState(false);
	}

	// The colours the control falls back to while it has no set of its own
	private KeyboardTheme2 defaultColors;

	/**
	 * Without a set of its own the preview shows these default colours.
	 */
	public void setDefaultColors(KeyboardTheme2 defaultColors)
	{
		// The set is kept for later refreshes in any case; the preview repaints now only when no
		// own set overrides it.
		this.defaultColors = defaultColors;
		if(colorSet == null)
		{
			keyboardView.setSeparateKeyColorKeySet(defaultColors);
			keyboardView.postInvalidate();
		}
	}
}
