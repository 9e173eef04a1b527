/*
 * Runnable that calls StickureEditorView.refreshEditor on the given editor view when run, so the
 * refresh can be posted to a thread or handler.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureEditorTask2 implements Runnable {
  public final StickureEditorView editorView;

  public StickureEditorTask2(StickureEditorView editorView) {
    this.editorView = editorView;
  }

  @Override
  public final void run() {
    StickureEditorView.refreshEditor(editorView);
  }
}
