package app.ui;

/**
 * Defers PhraseDialog.show for the captured owner until this runs.
 */
public final class ListTask implements Runnable {
  public final PhraseDialog owner;

  public ListTask(PhraseDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    PhraseDialog.show(this.owner);
  }
}
