/*
 * Runnable that calls KeyboardDatabase.loadStepFunction when run.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class ReloadTask
  implements Runnable
{
  @Override
  public final void run()
  {
    KeyboardDatabase.loadStepFunction();
  }
}
