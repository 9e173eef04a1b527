package app.keyboard;

import android.view.ViewTreeObserver;

public final class LayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  public final ControlBounds target;
  public final boolean force;
  
  public LayoutListener(ControlBounds c, boolean flag)
  {
    super();
    target = c;
    force = flag;
  }
  
  /**
   * Runs on every global layout pass and passes the force flag through.
   */
  @Override
  public final void onGlobalLayout()
  {
    ControlBounds.refreshBounds(target, force);
  }
}
