/*
 * Runnable that calls StickureEditorView.redraw on the given editor view when run, for posting to
 * a thread or handler.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureRedrawTask implements Runnable {
  public final StickureEditorView editorView;

  public StickureRedrawTask(StickureEditorView editorView) {
    this.editorView = editorView;
  }

  @Override
  public final void run() {
    StickureEditorView.redraw(editorView);
  }
}
