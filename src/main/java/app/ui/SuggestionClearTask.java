/*
 * Runnable that passes its ItemEditorDialog to ItemEditorDialog.dismissDialog when run.
 */
package app.ui;

public final class SuggestionClearTask implements Runnable {
  public final ItemEditorDialog owner;

  public SuggestionClearTask(ItemEditorDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ItemEditorDialog.dismissDialog(owner);
  }
}
