/*
 * Runnable that calls WizardDialog.animateStepOf with the dialog it was built with.
 */
package app.ui;

public final class OwnerRefreshTask
  implements Runnable
{
  public final WizardDialog owner;
  
  public OwnerRefreshTask(WizardDialog owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    WizardDialog.animateStepOf(owner);
  }
}
