/*
 * Runnable that calls StickureEditorView.updateEditor on the given editor view when run, for
 * posting to a thread or handler.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureEditorTask implements Runnable {
  public final StickureEditorView editorView;

  public StickureEditorTask(StickureEditorView editorView) {
    this.editorView = editorView;
  }

  @Override
  public final void run() {
    StickureEditorView.updateEditor(editorView);
  }
}
