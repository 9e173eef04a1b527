/*
 * Runnable that asks a DrawSymbolView to redraw through postInvalidate, which may be called from
 * any thread.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DrawSymbolView;

public final class DrawSymbolRefreshTask implements Runnable {
  public final DrawSymbolView view;

  public DrawSymbolRefreshTask(DrawSymbolView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    view.postInvalidate();
  }
}
