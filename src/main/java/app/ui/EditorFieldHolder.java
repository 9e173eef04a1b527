/*
 * Holds the views and Phrase model of one editable entry row and tracks unsaved edits to it. Two
 * static maps keyed by keyId keep the pending texts: the change watcher stores text differing from
 * the model's text in ownTexts, the value watcher stores text differing from its title in
 * sharedTexts, and a matching text removes the entry. Each watcher restyles the label as enabled
 * while its edit is pending, EntryClickListener reads the texts back, and clearCaches drops them
 * all.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.core.StyleHelper;
import app.keyboard.Phrase;

public class EditorFieldHolder {

	/**
	 * Static, so an entry belongs to a keyId rather than to a holder: any holder given the same
	 * keyId sees the same pending texts until clearCaches runs.
	 */
	private static final HashMap sharedTexts = new HashMap();
	private static final HashMap ownTexts = new HashMap();

	private TextView subtitleView;

	private Phrase model;
	private ImageView iconView;

	private View rootView;
	private EditText nameEdit;
	private EditText valueEdit;

	private TextView labelView;
	private TextView footerView;
	private TextView statusView;
	private TextView hintView;
	private TextWatcher valueWatcher;
	private TextWatcher changeWatcher;
	private EntryClickListener clickListener;
	/**
	 * Key into both static maps; set it before reading or writing pending texts, or they use the
	 * default 0.
	 */
	private int keyId;

	public static void clearCaches() {
		sharedTexts.clear();
		ownTexts.clear();
	}
	
	public void setHintView(TextView view) {
		this.hintView = view;
	}

	public void setLabelView(TextView view) {
		this.labelView = view;
	}


	public void setStatusView(TextView view) {
		this.statusView = view;
	}

	public void setFooterView(TextView view) {
		this.footerView = view;
	}

	public void setClickListener(EntryClickListener listener) {
		this.clickListener = listener;
	}

	public String getOwnText() {
		return ownTexts != null && ownTexts.containsKey(this.keyId) ? (String) ownTexts.get(this.keyId) : null;
	}

	public String getSharedText() {
		return sharedTexts.containsKey(this.keyId) ? (String) sharedTexts.get(this.keyId) : null;
	}

	public EditText getValueEdit() {
		return valueEdit;
	}

	public EditText getNameEdit() {
		return nameEdit;
	}

	public ImageView getIconView() {
		return this.iconView;
	}

	public Phrase getModel() {
		return model;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Created once and cached, so the same instance can later be removed from an EditText. The
	 * model must be set before text changes, because each change reads getModel().getText();
	 * typing back exactly that text stores null, which removes the pending own text.
	 */
	public TextWatcher getChangeWatcher() {
		if (this.changeWatcher == null)
			this.changeWatcher = new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence text, int start, int before, int count) {
					String titletext = getModel().getText();
					setOwnText((!titletext.equals(text.toString()) ? text.toString() : null));
					StyleHelper.setTextEnabled(getLabelView(), (getOwnText() != null));
				}
			};
		return changeWatcher;
	}

	
	public TextView getSubtitleView() {
		return subtitleView;
	}
	
	public TextView getHintView() {
		return hintView;
	}

	public TextView getLabelView() {
		return labelView;
	}

	public TextView getStatusView() {
		return statusView;
	}

	public TextView getFooterView() {
		return footerView;
	}

	public EntryClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Same pattern as the change watcher, but compared against getModel().getTitle() and stored in
	 * sharedTexts.
	 */
	public TextWatcher getValueWatcher() {
		if (this.valueWatcher == null)
			this.valueWatcher = new TextWatcher() {

				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence text, int start, int before, int count) {
					String titletext = getModel().getTitle();
					setSharedText((!titletext.equals(text.toString()) ? text.toString() : null));
					StyleHelper.setTextEnabled(getLabelView(), (getSharedText() != null));
				}
			};
		return valueWatcher;
	}

	/**
	 * A missing model, or one whose getLines returns null, counts as not editable.
	 */
	public boolean isEditable() {
		return this.model != null && this.model.getLines() != null;
	}

	/**
	 * A null text removes this key's entry, so null means no pending edit.
	 */
	public void setOwnText(String text) {
		if (text != null && !text.equals(this.model)) 
			ownTexts.put(this.keyId, text);
		else
			ownTexts.remove(this.keyId);
	}

	public void setSharedText(String text) {
		if (text != null && !text.equals(this.model)) 
			sharedTexts.put(this.keyId, text);
		else
			sharedTexts.remove(this.keyId);
	}

	public void setValueEdit(EditText edit) {
		this.valueEdit = edit;
	}

	public void setNameEdit(EditText edit) {
		this.nameEdit = edit;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public void setModel(Phrase model) {
		this.model = model;
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	
	public void setKeyId(int keyId) {	
		this.keyId = keyId;
	}
	
	public void setSubtitleView(TextView subtitle) {
		this.subtitleView = subtitle;
	}
}
