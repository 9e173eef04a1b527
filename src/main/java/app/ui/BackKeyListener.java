/*
 * Forwards each key event a dialog receives to WizardDialog.handleKey, whose boolean result tells
 * the dialog whether the key was consumed.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return WizardDialog.handleKey(dialog, keyCode, event);
  }
}
