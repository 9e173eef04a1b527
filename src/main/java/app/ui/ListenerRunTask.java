/*
 * Runnable that refreshes the adapter of the given KeyEditDialog when run.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;

public final class ListenerRunTask implements Runnable {
  public final KeyEditDialog owner;

  public ListenerRunTask(KeyEditDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    KeyEditDialog.refreshAdapterFor(owner);
  }
}
