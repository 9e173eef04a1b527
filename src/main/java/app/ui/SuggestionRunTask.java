/*
 * Runnable that passes its ItemEditorDialog to ItemEditorDialog.showDialog when run.
 */
package app.ui;

public final class SuggestionRunTask implements Runnable {
  public final ItemEditorDialog owner;

  public SuggestionRunTask(ItemEditorDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ItemEditorDialog.showDialog(owner);
  }
}
