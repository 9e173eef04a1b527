/*
 * Runnable that captures a StickureEditorView and passes it to StickureEditorView.refreshView when
 * run, so the refresh can be posted.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class EditorViewTask implements Runnable {
  public final StickureEditorView editor;

  public EditorViewTask(StickureEditorView editor) {
    this.editor = editor;
  }

  @Override
  public final void run() {
    StickureEditorView.refreshView(this.editor);
  }
}
