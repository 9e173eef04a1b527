/*
 * Runnable that calls UIControls.runDeferred with the UIControls instance given at construction,
 * so that call can go anywhere a Runnable is accepted.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class CallbackTask
  implements Runnable
{
  public final UIControls owner;
  
  public CallbackTask(UIControls owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    UIControls.runDeferred(owner);
  }
}
