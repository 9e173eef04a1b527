/*
 * Runnable that captures a CustomViewToolbarFunctionSelector and passes it to the static
 * CustomViewToolbarFunctionSelector.redraw when run, so the redraw can be posted to run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.CustomViewToolbarFunctionSelector;

public final class ToolbarSelectorTask implements Runnable {
  public final CustomViewToolbarFunctionSelector selector;

  public ToolbarSelectorTask(CustomViewToolbarFunctionSelector selector) {
    this.selector = selector;
  }

  @Override
  public final void run() {
    CustomViewToolbarFunctionSelector.redraw(this.selector);
  }
}
