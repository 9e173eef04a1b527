/*
 * Forwards every global-layout pass of the observed view tree to Highlight.refreshBounds, with the
 * target and force flag given at construction.
 */
package app.keyboard;

import android.view.ViewTreeObserver;

public final class LayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  public final Highlight target;
  public final boolean force;
  
  public LayoutListener(Highlight c, boolean flag)
  {
    super();
    target = c;
    force = flag;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    Highlight.refreshBounds(target, force);
  }
}
