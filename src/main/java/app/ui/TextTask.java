/*
 * Runnable that captures an AssistantPopup and a text and passes both to
 * AssistantPopup.filterInstance when run, so filtering can be posted.
 */
package app.ui;

public final class TextTask implements Runnable {
  public final AssistantPopup owner;
  public final CharSequence text;

  public TextTask(AssistantPopup owner, CharSequence text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public final void run() {
    AssistantPopup.filterInstance(this.owner, this.text);
  }
}
