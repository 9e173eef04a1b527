/*
 * Runnable that calls StickureEditorView.draw on the given editor view when run, for posting to a
 * thread or handler.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureDrawTask implements Runnable {
  public final StickureEditorView editorView;

  public StickureDrawTask(StickureEditorView editorView) {
    this.editorView = editorView;
  }

  @Override
  public final void run() {
    StickureEditorView.draw(editorView);
  }
}
