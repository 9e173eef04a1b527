/*
 * Runnable that calls KeyboardDatabase.loadHowToStep when run.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class ResetTask
  implements Runnable
{
  @Override
  public final void run()
  {
    KeyboardDatabase.loadHowToStep();
  }
}
