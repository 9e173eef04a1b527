/*
 * Runnable that hands its view to UIControls.refreshView when run, so the refresh can be posted to
 * the UI thread.
 */
package app.ui;

import android.view.View;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ViewRefreshTask implements Runnable {
  public final View view;

  public ViewRefreshTask(View view) {
    this.view = view;
  }

  @Override
  public final void run() {
    UIControls.refreshView(view);
  }
}
