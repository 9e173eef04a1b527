package de.renrivia.keyboarddesigner.Controls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import app.core.CodePoint;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.core.StringResources;

import app.ui.TabbedDialog;

/**
 * Control containing a text input field with editing buttons
 */
public class TextInputControl extends KeyViewStyler implements TextWatcher, View.OnClickListener {
	/**
	 * 8 means "no action": onClick sends primaryActionCode and secondaryActionCode only when they
	 * differ from 8, and onTextChanged sends listenerMode only when it differs from 8.
	 */
	private int primaryActionCode = 8; // message sent when the action button is clicked

	private int secondaryActionCode = 8; // message sent when the picker button is clicked

	/**
	 * This flag covers exactly one onTextChanged callback, because onTextChanged resets it to
	 * false every time it runs.
	 */
	private boolean suppressWatcher = false; // Suppresses the next text watcher event

	private int rowIndex = -1;

	private int columnIndex = -1;

	private InputFilter[] originalFilters = null; //initial text filters

	private final TextView titleView;

	private final TextView valueLabel;

	private final EditText inputField;

	/**
	 * onTextChanged updates this after every change, including suppressed ones. Setting the same
	 * text again therefore sends no message.
	 */
	private String lastText; // text content before one single edit action

	private final TextView toggleButton;

	private final TextView backspaceButton;

	private final TextView spaceButton;

	private final TextView newlineButton;

	private final TextView arrowButton;

	private final TextView extraButton;

	private final TextView pickerButton;

	private final TextView previewView;

	private final TextView statusView;

	private final TextView hintView;

	private final TextView messageView;

	private final Button confirmButton;

	private int listenerMode; // id of the message to send when the text is changed

	/**
	 * Gets called when an editor action occurs
	 * 
	 * @param actionId An action to send to the handler
	 * @param v An EditText
	 */
	private static boolean handleEditorAction(final int actionId, final TextView v, final int keyCode,
		final KeyEvent event) {
		// The message id is the first argument, and the editor action id arrives as keyCode and is
		// sent as the object. Returning true marks the action as consumed, so the field does not
		// run its default IME action.
		KeyboardHandler.sendMessageWithObject(actionId, keyCode);
		return true;
	}

	/**
	 * Shows the control and sets the content text argument; the text watcher skips this change if suppressWatcher is set
	 * 
	 * @param text Text to set into the control
	 */
	private void setTextSilently(final String text, final boolean suppressWatcher) {
		setVisible(true);
		// This must be set before setText, because setText calls onTextChanged synchronously and
		// that callback reads and clears the flag.
		this.suppressWatcher = suppressWatcher;
		inputField.setText(text);
	}

	/**
	 * With empty text nothing is copied and no toast is shown. Returning false leaves the touch
	 * unconsumed.
	 */
	private boolean copyAllText(final View view, final MotionEvent event) {
		if (inputField.getText().length() > 0) { // copies current input text to clipboard and shows a toast notification
			ClipboardManager clipboardManager = DesignerApp.getMainActivity().getClipboardManager();
			ClipData clip = ClipData.newPlainText(StringResources.getString2(ResourceIds2.clip_label), inputField.getText());
			clipboardManager.setPrimaryClip(clip);
			DesignerApp.showToastAsync(ResourceIds2.copied_to_clipboard);
		}
		return false;
	}

	/**
	 * @param titleId resource ID of the title header string in the layout, can be -1 if no title field is required
	 * @param layoutRoot root view of the control's layout
	 * @param text initial text in the input control
	 * @param listenerMode ID of the message to invoke the on text change listener with
	 * @param messageId the soft keyboard is shown on focus only if this is 18
	 */
	public TextInputControl(int titleId, View layoutRoot, String text, int listenerMode, int messageId) {
		// The default input type is plain text.
		this(titleId, layoutRoot, text, listenerMode, messageId, InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * @param titleId resource ID of the title header string in the layout, can be -1 if no title field is required
	 * @param layoutRoot root view of the control's layout
	 * @param text initial text in the input control
	 * @param listenerMode ID of the message to invoke the on text change listener with
	 * @param messageId the soft keyboard is shown on focus only if this is 18
	 */
	public TextInputControl(int titleId, View layoutRoot, String text, int listenerMode, int messageId, int inputType) {
		this.rootView = layoutRoot;
		this.container = layoutRoot.findViewById(ResourceIds.text_input_container); // id of the top level container view

		this.titleView = StyleHelper.findTextView(ResourceIds.text_input_title, layoutRoot);
		this.titleView.setText(StringResources.getString2(titleId));
		if (titleId == -1) {
			this.titleView.setVisibility(View.GONE);
		}
		this.rootView.findViewById(ResourceIds.text_input_frame).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.input_background_dark : DrawableResIds.input_background_light);
		this.valueLabel = (TextView) layoutRoot.findViewById(ResourceIds.value_label);
		this.valueLabel.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
		this.inputField = StyleHelper.findEditText(ResourceIds.input_field, layoutRoot);

		if (text != null) {
			this.inputField.setText(text);
		}
		// This mirrors the initial content, with "" for null, so the first real edit is compared
		// against what was shown.
		this.lastText = (text == null ? "" : text);
		this.inputField.setInputType(inputType);
		// The watcher is registered after the initial setText, so the initial content sends no
		// listener message.
		this.inputField.addTextChangedListener(this); // adds the default watcher

		this.toggleButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.keyboard_toggle_button), this);
		this.toggleButton.setVisibility(View.GONE);
		this.toggleButton.setText(StringResources.getSymbol(15).toString());
		// The toggle appears selected only when the stored layout setting is exactly "1".
		StyleHelper.setTextSelected(this.toggleButton, KeyboardDatabase.getSettingString(KeyboardDatabase.layoutKey).equals("1"));

		this.backspaceButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.backspace_button), this);
		this.backspaceButton.setVisibility(View.GONE);
		this.backspaceButton.setText(StringResources.getSymbol(7).toString());

		this.spaceButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.space_button), this);
		this.spaceButton.setVisibility(View.GONE);
		this.spaceButton.setText(StringResources.getSymbol(0).toString());

		this.newlineButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.newline_button), this);
		this.newlineButton.setVisibility(View.GONE);
		this.newlineButton.setText(StringResources.getSymbol(13).toString());

		this.arrowButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.action_button), this);
		this.arrowButton.setVisibility(View.GONE);
		this.arrowButton.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.action_icon), null, null, null);

		this.extraButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.extra_button), this);
		this.extraButton.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.extra_icon), null, null,
			null);

		this.pickerButton = StyleHelper.styleTextButton((TextView) layoutRoot.findViewById(ResourceIds.picker_button), this);

		this.previewView = StyleHelper.findTextView(ResourceIds.preview_text, layoutRoot);
		this.previewView.setVisibility(View.GONE);

		this.statusView = StyleHelper.findTextView(ResourceIds.status_text, layoutRoot);
		this.statusView.setVisibility(View.GONE);

		this.hintView = StyleHelper.findTextView(ResourceIds.hint_text, layoutRoot);
		this.hintView.setVisibility(View.GONE);

		this.messageView = StyleHelper.findTextView(ResourceIds.message_text, rootView);
		this.messageView.setTextColor(StyleHelper.getColor(22));

		this.confirmButton = (StyleHelper.styleButton(((Button) rootView.findViewById(ResourceIds.confirm_button)), this));
		StyleHelper.setButtonEnabled(confirmButton, false);

		this.listenerMode = listenerMode;
		// The soft keyboard opens on focus only when messageId is 18.
		if (messageId != 18) {
			inputField.setShowSoftInputOnFocus(false);
		}
	}

	public void addLengthFilter(int maxLength) {
		// The field's filters are captured only on the first call. Later calls rebuild from that
		// captured set, so the length filter is replaced rather than stacked.
		if (originalFilters == null) {
			originalFilters = inputField.getFilters();
		}
		// Example: a field with 2 original filters gets a 3-element array, with the LengthFilter
		// last. A maxLength of -1 becomes a limit of 99999.
		InputFilter[] filters = new InputFilter[originalFilters.length + 1];
		System.arraycopy(originalFilters, 0, filters, 0, originalFilters.length);
		filters[originalFilters.length] = new InputFilter.LengthFilter(
			(maxLength == -1) ? 99999 : maxLength);
		inputField.setFilters(filters);
	}

	@Override
	public void afterTextChanged(final Editable s) {
		refreshPreview();
	}

	/**
	 * The switch is keyed by delete mode. Example with "abcd" and the cursor at 2: mode 1 gives
	 * "abd" (cursor 2), mode 0 gives "acd" (cursor 1), mode 6 gives "ab", mode 5 gives "cd"
	 * (cursor 0), and mode 4 clears the text. Modes 0, 6 and 5 do nothing when the cursor is at 0.
	 * Each setText runs the watcher unsuppressed.
	 */
	public void applyDeleteMode(final int keyCode) {
		final int start = inputField.getSelectionStart();
		final int end = inputField.getSelectionEnd();
		final String text = inputField.getText().toString();

		switch (keyCode) {
			case 1: {
				if (end < text.length()) {
					inputField.setText(String.format("%s%s", text.substring(0, start), text.substring(end + 1)));
					inputField.setSelection(start);
				}
				break;
			}
			case 0:

				if (start > 0) {
					inputField.setText(String.format("%s%s", text.substring(0, start - 1), text.substring(end)));
					inputField.setSelection(start - 1);
				}

				break;

			case 6: // delete from cursor to end

				if (start > 0) {
					inputField.setText(text.substring(0, start));
					inputField.setSelection(start);
				}

				break;
			case 5: // delete from beginning to cursor

				if (start > 0) {
					inputField.setText(text.substring(end));
					inputField.setSelection(0);
				}

				break;
			case 4:
				inputField.setText("");
				break;
		}
	}

	/**
	 * Changes the color and style of UI elements when the theme changes
	 * 
	 * @param isDarkMode
	 */
	public void applyTheme(boolean isDarkMode) {
		StyleHelper.setTextColorForState(titleView, isDarkMode);
		StyleHelper.setTextBackground(toggleButton, isDarkMode);
		StyleHelper.setTextBackground(backspaceButton, isDarkMode);
		StyleHelper.setTextBackground(extraButton, isDarkMode);
		StyleHelper.setTextBackground(spaceButton, isDarkMode);
		StyleHelper.setTextBackground(newlineButton, isDarkMode);
		StyleHelper.setTextBackground(pickerButton, isDarkMode);
		StyleHelper.setTextBackground(arrowButton, isDarkMode);

		// sets the background of the text field
		rootView.findViewById(ResourceIds.text_input_frame).setBackgroundResource(isDarkMode ? DrawableResIds.input_background_dark : DrawableResIds.input_background_light);
		inputField.setTextColor(isDarkMode ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
		messageView.setTextColor(isDarkMode ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
		statusView.setTextColor(isDarkMode ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
		hintView.setTextColor(isDarkMode ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
		valueLabel.setTextColor(StyleHelper.getColor(
			isDarkMode ? 87 : 29));
		applyState(isDarkMode);
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public void clearInputFocus() {
		if (inputField != null && inputField.isFocused()) {
			inputField.clearFocus();
		}
	}

	public void deleteSelection() {
		try {
			// Only a non-empty selection is removed. With start equal to end, nothing happens.
			if (inputField.getSelectionStart() != inputField.getSelectionEnd()) {
				inputField.setText(inputField.getText().subSequence(0, inputField.getSelectionStart()).toString()
					+ inputField.getText().subSequence(inputField.getSelectionEnd(), inputField.getText().length()));
			}
		} catch (Exception e) {
			// empty
		}
	}

	public EditText getEditText() {
		return inputField;
	}

	public int getContentHeight() {
		// Title and field each count at least one line, and each adds 16dp of padding. The preview
		// is counted only when visible. Example: 40px title, 3 field lines of 50px, and 16dp at
		// density 2 (32px) give 40+32+150+32 = 254.
		return (int) (Math.max(1, titleView.getLineCount()) * titleView.getLineHeight() + StyleHelper.dpToPixels(16.0F)
			+ Math.max(1, inputField.getLineCount()) * inputField.getLineHeight() + StyleHelper.dpToPixels(16.0F)
			+ (previewView.getVisibility() == View.VISIBLE
				? Math.max(1, previewView.getLineCount()) * previewView.getLineHeight()
				: 0));
	}

	@Override
	public View getView() {
		return rootView;
	}

	public int getViewId() {
		return rootView.getId();
	}

	/**
	 * @return Start position of the selection, or the cursor position
	 */
	public int getSelectionStart() {
		return inputField.getSelectionStart();
	}

	/**
	 * @return content of the input field
	 */
	public String getText() {
		return inputField.getText().toString();
	}

	public void hideExtraButton() {
		extraButton.setVisibility(View.GONE);
	}

	public void insertText(String text) {
		int selectionStart = inputField.getSelectionStart();
		int selectionEnd = inputField.getSelectionEnd();
		String inputText = inputField.getText().toString();
		inputField.setText(String.format("%s%s%s", inputText.substring(0, selectionStart), text,
			inputText.substring(selectionEnd)));
		// The cursor goes after the inserted text, clamped because a filter may shorten the
		// result. Example: "abef" with the cursor at 2 plus "cd" gives "abcdef" with the cursor at
		// 4.
		inputField.setSelection(Math.min(inputField.getText().length(), selectionStart + text.length()));
	}

	public void insertToken(CodePoint token) {
		KeySequence inputText = new KeySequence(inputField);
		int start = inputField.getSelectionStart();
		int end = inputField.getSelectionEnd();
		KeySequence before = inputText.subChars(0, start);
		KeySequence after = inputText.subChars(end, inputText.charCount());
		// The cursor offset uses the token's char length, so a supplementary code point advances
		// the cursor by 2.
		int cursorPos = before.charCount() + token.length();
		inputField.setText(before.appendKey(token).appendAll(after).asCharSequence());
		inputField.setSelection(cursorPos, cursorPos);
		refreshPreview();
	}

	@Override
	public void onClick(final View view) {
		// The dialog opens only after setRowColumn has supplied a row.
		if (view.getId() == ResourceIds.confirm_button && rowIndex != -1) {
			TabbedDialog.showWithTitle(titleView.getText().toString(), rowIndex, columnIndex);
		}

		if (view.getId() == ResourceIds.keyboard_toggle_button) {
			final String currentIndex = KeyboardDatabase.getSettingString(KeyboardDatabase.layoutKey);
			// Any stored value other than "1" counts as off, so the toggle always writes "1" or
			// "0".
			boolean isEnabled = !currentIndex.equals("1"); // toggels the on off states
			KeyboardDatabase.setSetting(KeyboardDatabase.layoutKey, isEnabled ? "1" : "0");
			if (isEnabled) {
				UIControls.toggleKeyboard();
				inputField.requestFocus();
			} else {
				UIControls.requestFocusKeyboard(rootView);
			}
			StyleHelper.setTextSelected(toggleButton, isEnabled);
			KeyEditDialog.refreshEditDialog();
		} // end display keyboard toggle button

		/*
		 * Delete the selection or the character before the cursor
		 */
		if (view.getId() == ResourceIds.backspace_button) {
			if (inputField.getText().length() > 0) {
				int startPos = inputField.getSelectionStart();
				int endPos = inputField.getSelectionEnd();
				// A selection is removed as a whole, and the cursor collapses to its start.
				if (startPos != endPos) {
					((EditText) inputField).setText(new KeySequence(inputField).removeRange(startPos, endPos)
						.toEditable());
					inputField.setSelection(startPos);
					refreshPreview();
				} else if (startPos > 0) {
					KeySequence text = new KeySequence(inputField);
					CodePoint code = text.keyAtPosition(startPos - 1);
					if (code != null) {
						// Without a selection, a supplementary code point before the cursor
						// removes 2 chars, so a surrogate pair is never split. Example: cursor at
						// 3 after a pair at 1..2 removes 1..3, leaving the cursor at 1.
						int charLength = code.isSupplementary() ? 2 : 1;
						((EditText) inputField).setText(
							text.removeRange(startPos - charLength, startPos).toEditable());
						inputField.setSelection(Math.max(0, startPos - charLength));
						refreshPreview();
					}
				}
			}
		}

		/*
		 * Generate a space
		 */
		if (view.getId() == ResourceIds.space_button) {
			final int start = ((EditText) inputField).getSelectionStart();
			final int end = ((EditText) inputField).getSelectionEnd();
			((EditText) inputField).setText(String.format("%s %s", inputField.getText().toString().substring(0, start),
				inputField.getText().toString().substring(end)));
			// A selection is replaced by the space, and the cursor goes right after it. Example:
			// "ab|cd" becomes "ab |cd" with the cursor at 3.
			inputField.setSelection(start + 1);
			refreshPreview();
		}

		/*
		 * Generate a new line
		 */
		if (view.getId() == ResourceIds.newline_button) {
			final int start = ((EditText) inputField).getSelectionStart();
			final int end = ((EditText) inputField).getSelectionEnd();
			((EditText) inputField).setText(String.format("%s\n%s", inputField.getText().toString().substring(0, start),
				inputField.getText().toString().substring(end)));
			// As with space, a selection is replaced and the cursor moves past the new line break.
			inputField.setSelection(start + 1);
			refreshPreview();
		}

		if (view.getId() == ResourceIds.action_button) {
			if (primaryActionCode != 8) {
				KeyboardHandler.sendMessage(primaryActionCode);
			}
		} // end send action button pressed

		if (view.getId() == ResourceIds.extra_button) {
			// The extra button always sends 17 and has no sentinel check.
			KeyboardHandler.sendMessage(17);
		}

		if (view.getId() == ResourceIds.picker_button) {
			if (secondaryActionCode != 8) {
				KeyboardHandler.sendMessageWithObject(secondaryActionCode, this);
			}
		} // end picker button was clicked
	} // end onClick

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Changes are reported only when unsuppressed and only when the text actually differs from
		// the last seen content.
		if (!suppressWatcher) {
			if (!lastText.equals(s.toString())) {
				if (listenerMode != 8) {
					KeyboardHandler.sendMessage(listenerMode, start, count, s);
				}

				refreshPreview();

				// The edit dialog is refreshed only while the toggle button is visible.
				if (toggleButton.getVisibility() == View.VISIBLE) {
					KeyEditDialog.refreshEditDialog();
				}
			}
		} // end default watcher
		// This runs even for suppressed changes, so the next comparison uses the newest text.
		lastText = s.toString();
		suppressWatcher = false;
	}

	public void refreshStatus() {
		// The status is refreshed only while shown and only when an editor connector exists.
		if (statusView.getVisibility() != View.GONE && DesignerApp.getEditor() != null) {
			statusView.setText(DesignerApp.getEditor().getStatusText());
		}
	}

	public void setArrowButton(final boolean visible, final int actionCode) {
		arrowButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		primaryActionCode = actionCode;
	}

	public void setConfirmVisible(boolean visible) {
		confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCursorPosition(int pos) {
		// Only the upper bound is clamped, so pos must not be negative.
		inputField.setSelection(Math.min(inputField.getText().length(), pos));
	}

	public void setEditorActionListener(final int messageId) {
		inputField.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(messageId, v, actionId, event));
	}

	public void setFieldEnabled(boolean enabled) {
		inputField.setEnabled(enabled);
		StyleHelper.setFocusState(inputField, rootView.findViewById(ResourceIds.text_input_frame), enabled);
	}

	public void setFilters(final InputFilter[] filters) {
		this.inputField.setFilters(filters);
	}

	public void setHintText(String hint) {
		hintView.setText(hint);
	}

	public void setHintVisible(boolean visible) {
		this.hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setImeLabel(final CharSequence label) {
		inputField.setImeActionLabel(label, EditorInfo.IME_ACTION_DONE);
	}

	public void setImeOptions(final int options) {
		inputField.setImeOptions(options);
	}

	public void setInputType(final int type) {
		inputField.setInputType(type);
	}

	public void setInputTypeAndFlag(final int type) {
		// The type bits are OR-ed with the text class, so flags passed in keep the text class.
		inputField.setInputType(type | InputType.TYPE_CLASS_TEXT);
	}

	public void setInputTypeCustom() {
		inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

	public void setInputTypeFlagged(final int type) {
		inputField.setInputType(type | InputType.TYPE_CLASS_TEXT);
	}

	public void setLabelText(final int labelResId) {
		this.valueLabel.setText(StringResources.getString2(labelResId));
	}

	void setMessageText(final String message, final int textColorInt) {

		if (messageView != null) {
			// An empty message hides the view, and message must be non-null. A colour of -1 keeps
			// the current colour.
			messageView.setVisibility(!message.isEmpty() ? View.VISIBLE : View.GONE);
			messageView.setText(message);

			if (textColorInt != -1) {
				messageView.setTextColor(textColorInt);
			}
		}
	}

	public void setPickerButton(final boolean visible, final int iconId, final int messageId) {
		this.pickerButton.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(iconId), null, null, null);
		this.pickerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		secondaryActionCode = messageId;
	}

	public void setPickerVisible(boolean visible) {
		// This changes the enabled state, not visibility. setPickerButton controls visibility.
		StyleHelper.setTextEnabled(pickerButton, visible);
	}

	public void setPreviewVisible(final boolean visible) {
		previewView.setVisibility(visible ? View.VISIBLE : View.GONE);
		refreshPreview();
	}

	public void setRowColumn(int row, int column) {
		this.rowIndex = row;
		this.columnIndex = column;
		// Supplying a row and column is what enables the confirm button.
		StyleHelper.setButtonEnabled(confirmButton, true);
	}

	/**
	 * Shows or hides the editing buttons; the extra button is shown only while they are hidden
	 * 
	 * @param visible
	 */
	public void setSpecialButtonsVisible(boolean visible) {
		// The toggle button is hidden here whatever the argument is.
		this.toggleButton.setVisibility(View.GONE);
		this.backspaceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.spaceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.newlineButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.extraButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Requests focus on the input field
	 */
	public void requestInputFocus() {
		this.inputField.requestFocus();
	}

	public boolean hasFocus() {
		return inputField.isFocused();
	}

	public void setEditable(final boolean editable) {

		extraButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		inputField.setEnabled(editable);

		// a touch on the disabled field copies its text to the clipboard
		if (!editable) {
			// While disabled, a touch copies the text. The listener is removed again when the
			// field becomes editable.
			inputField.setOnTouchListener(this::copyAllText);
		} else {
			inputField.setOnTouchListener(null);
		}
	}

	/**
	 * Moves the cursor to the end of the text
	 */
	public void moveCursorToEnd() {
		final int pos = inputField.getText().toString().length();
		inputField.setSelection(pos, pos);
	}

	/**
	 * Sets the string resource id of the header title
	 * 
	 * @param stringId id or string index of the title text
	 */
	public void setTitleResource(int stringId) {
		titleView.setVisibility(stringId == -1 ? View.GONE : View.VISIBLE);
		titleView.setText(StringResources.getString2(stringId));
	}

	/**
	 * Sets whether the whole text is selected when the input field gets focus
	 */
	public void setSelectAllOnFocus(boolean flag) {
		this.inputField.setSelectAllOnFocus(flag);
	}

	/**
	 * Sets the control visible and sets the content text argument and enables the default text watcher
	 * 
	 * @param text Text to set into the control
	 */
	public void setTextAndNotify(String text) {
		setTextSilently(text, false);
	}

	/**
	 * Sets the string content of the header title
	 * 
	 * @param text text to set as title bar
	 */
	public void setTitleText(final String text) {
		// An empty title hides the header, and text must be non-null.
		titleView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
		titleView.setText(text);
	}

	public void selectAllText() {
		this.inputField.selectAll();
	}

	public void setSelectionRange(int start, int end) {
		inputField.setSelection(start, end);
	}

	public void setStatusVisible(boolean visible) {
		statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
		refreshStatus();
	}

	/**
	 * Sets the control visible and sets the content text while the default text watcher ignores the change
	 * 
	 * @param text text to replace in the view
	 */
	public void setTextWithoutFlag(String text) {
		setTextSilently(text, true);
	}

	@Override
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);

		// Showing the control also updates a visible preview so it matches the current text.
		refreshPreview();

	}

	public void refreshPreview() {
		// The preview is updated only while shown. setPreviewVisible refreshes right after showing
		// it, so it is never stale.
		if (previewView.getVisibility() != View.GONE) {
			previewView.setText(new KeySequence(inputField).toDisplayString());
		}
	}

	void showErrorMessage(String message) {
		setMessageText(message, StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
	}

	public void showSoftKeyboard() {
		if (DesignerApp.getMainActivity() != null) {
			InputMethodManager imm = (InputMethodManager) DesignerApp.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput toggles, so if the keyboard is already showing, this call hides it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}


	/**
	 * The lock hint names the product a locked field needs; it is shown as the field's label.
	 */
	public void setLockHint(final int hint) {
		setLabelText(hint);
	}

	public void setLines(final int lines) {
		inputField.setLines(lines);
	}

	/**
	 * A read-only field keeps its text but takes no input; a touch copies the text instead.
	 */
	public void setReadOnly(final boolean readOnly) {
		setEditable(!readOnly);
	}

	public boolean isVisible() {
		return rootView.getVisibility() == View.VISIBLE;
	}


	/**
	 * A closeable control is closed from outside, by the close button of the panel it lies on,
	 * so it shows no confirm button of its own.
	 */
	public void setCloseable(boolean closeable) {
		setConfirmVisible(!closeable);
	}

	/**
	 * Starts the control empty and hidden; it is shown once text input is requested.
	 */
	public void initialize() {
		setTextSilently("", true);
		setVisible(false);
	}

	/**
	 * The example shows in the empty input field.
	 */
	public void setExample(String example) {
		inputField.setHint(example);
	}
}
