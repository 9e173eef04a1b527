/*
 * Handles clicks from an entry row's views, choosing the action by view id and working on the
 * EditorFieldHolder it was built for.
 */
package app.ui;

import android.view.View;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.res.ResourceIds;
import app.keyboard.WordList;

public class EntryClickListener implements View.OnClickListener {

	private final EditorFieldHolder owner;

	public EntryClickListener(EditorFieldHolder owner) {
		this.owner = owner;
	}

	@Override // onClick
	public void onClick(View v) {
		int i = v.getId();
		if (i == ResourceIds.Cf) {
			long word_id = this.owner.getModel().getId();
			WordList wordlist_1 = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageHelp() != null ? DesignerApp.getDesignerOrNull().getPageHelp().getCurrentItem() : null;
			// With a word id of -1, or no designer, page helper or current word list, the pending
			// texts are left unwritten.
			if (word_id != -1) {
				if (wordlist_1 != null && owner.getSharedText() != null)
					wordlist_1.renameWord(word_id, owner.getSharedText(), owner.getOwnText() == null);
				if (wordlist_1 != null && owner.getOwnText() != null)
					wordlist_1.updateWord(word_id, owner.getOwnText());
			}
		}
		if (v.getId() == ResourceIds.Ue && DesignerApp.getDesignerOrNull() != null)
			DesignerApp.getDesignerOrNull().showErrorDialog(this.owner.getModel(), 26);
		if (v.getId() == ResourceIds.Af) {
			// isEditable is read again after this change, so the text, hint background and
			// visibility below follow the model's new state.
			if (this.owner.isEditable()) this.owner.getModel().clearLines();
			else this.owner.getModel().addLine("");
			this.owner.getValueEdit().setText(this.owner.getModel().getText());
			StyleHelper.setTextStateBackground(this.owner.getHintView(), this.owner.isEditable());
			this.owner.getValueEdit().setVisibility(!this.owner.isEditable() ? View.GONE : View.VISIBLE);
		}
	}
}
