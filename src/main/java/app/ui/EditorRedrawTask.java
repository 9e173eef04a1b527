/*
 * Runnable that captures a StickureEditorView and passes it to StickureEditorView.redraw when run,
 * so the redraw can be posted.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class EditorRedrawTask implements Runnable {
  public final StickureEditorView editor;

  public EditorRedrawTask(StickureEditorView editor) {
    this.editor = editor;
  }

  @Override
  public final void run() {
    StickureEditorView.redraw(this.editor);
  }
}
