/*
 * Runs one step of an automated keyboard test. A step is either a simulated touch input or a
 * command that checks or waits on layout, popup, view and text state. The constructors choose the
 * kind through priority: input steps get 0, command steps get 1, or 2 for types 7 and 10. execute
 * runs the step on its own thread, either dispatching the input or calling evaluate, and then
 * reports to KeyboardTestRunner through onInputEvent. A failed check shows a dialog on the UI
 * thread and clears the runner's running state.
 */
package app.keyboard2;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;

import java.util.ArrayList;

import app.core.KeyboardDatabase;
import app.core.TextState;
import app.core.DesignerApp;

import app.ui.TipDialog;

public class TestStep {
   
   private final String name;
   
   /**
    * 0 marks an input step, 1 a check whose failure sets the runner's stepping flag, and 2 a type
    * 7 or 10 command whose failure does not.
    */
   private final int priority;
   
   /**
    * Set only by finish and read by isExecuted, apart from the started and completed flags that
    * execute sets.
    */
   private boolean executed = false;
   
   private int keyCode;
   
   private int x;
   
   private int y;
   
   private Object data;
   
   /**
    * For input steps, the pause in milliseconds that execute takes after dispatching.
    */
   private int mode;
   
   /**
    * Stays -1 unless the constructor taking row and column sets it; getExpectedSelectionStart
    * returns it.
    */
   private int row = -1;
   
   /**
    * Stays -1 unless set by the row and column constructor; getExpectedSelectionEnd returns it.
    */
   private int column = -1;
   
   private String description;
   
   /**
    * Selects the check in evaluate; input-step constructors leave it 0, but their priority 0 keeps
    * evaluate from running.
    */
   private int type;
   
   /**
    * Command arguments as strings; evaluate parses numbers from some of them, so a non-numeric
    * entry makes the check fail through the catch block.
    */
   private String[] args;
   
   private boolean started;
   
   /**
    * Set true by execute once the step's work ends, whether or not a check passed; isEndStep reads
    * it.
    */
   private boolean completed;
   
   /**
    * running, visible, enabled and verified back the setInputStarted, setInputUpdated,
    * setSelectionChanged and setInputFinished pairs, in that order.
    */
   private boolean running = false;
   
   private boolean visible = false;
   
   private boolean enabled = false;
   
   private boolean verified = false;
   
   private String output = null;
   
   private boolean checked = false;
   
   /**
    * Name of the mode the keyboard must show after this step; null means no expectation.
    */
   private String expectedMode = null;
   
   private final int group;
   
   /**
    * Builds an input step with priority 0; type stays 0 and args stays null, so only the dispatch
    * branch of execute applies.
    */
   public TestStep(final String name, final int keyCode, final int x, final int y,
                   final Object data, final int mode, int group) {
      this.name = name;
      priority = 0;
      this.keyCode = keyCode;
      this.x = x;
      this.y = y;
      this.data = data;
      this.mode = mode;
      this.started = false;
      this.completed = false;
      this.group = group;
   }
   
   public TestStep(final String name, final int commandType, int group, final String[] args) {
      // Example: type 7 or 10 gives priority 2 and any other type gives 1.
      priority = (commandType != 7) && (commandType != 10) ? 1 : 2;
      this.type = commandType;
      this.args = args;
      this.name = name;
      this.group = group;
   }
   
   /**
    * These static accessors let the anonymous Thread in execute read and set the enclosing step's
    * fields.
    */
   static int priorityOf(TestStep testStep) {
    return testStep.priority;
  }

  static int xOf(TestStep testStep) {
    return testStep.x;
  }

  static int yOf(TestStep testStep) {
    return testStep.y;
  }

  static int keyCodeOf(TestStep testStep) {
    return testStep.keyCode;
  }

  static Object dataOf(TestStep testStep) {
    return testStep.data;
  }

  static int modeOf(TestStep testStep) {
    return testStep.mode;
  }

  static void setStarted(TestStep testStep, boolean started) {
    testStep.started = started;
  }

  static void setCompleted(TestStep testStep, boolean completed) {
    testStep.completed = completed;
  }

  static boolean runCheck(TestStep testStep) {
    return testStep.evaluate();
  }

  // Runs the check selected by type against args; a failure is shown in a dialog and stops the run.
  private boolean evaluate() {
      String msg = "";
      
      boolean result = false;
      
      try {
         // The switch has no default, so a type with no case leaves result false and falls into
         // the failure path with an empty message.
         switch (type) {
           
         case 0: 
            result = (DesignerApp.getDesignerOrNull() != null) &&
                     DesignerApp.getDesignerOrNull().getCurrentLayout().getName().equals(args[0]);
            if (!result) {
                msg = String.format(
                    "%s'%s' found instead of '%s'", 
                    name != null ? name + ": " : "", 
                    DesignerApp.getDesignerOrNull().getCurrentLayout().getName(),
                    args[0]);
            }
            break;
           
         case 1: 
            // The failure message adds args[1] only when there is one; a check with no args ends
            // in the catch block.
            result = (KeyboardDatabase.peekPopupQueue() != null)
                    && (args.length > 0)
                    && KeyboardDatabase.peekPopupQueue().getKey().equals(args[0]);
            if (!result) {
                msg = String.format("%s'%s' found instead of '%s'", 
                        name != null ? name + ": " : "", 
                        KeyboardDatabase.peekPopupQueue() != null 
                            ? KeyboardDatabase.peekPopupQueue().getKey() + "/" 
                                    + KeyboardDatabase.peekPopupQueue().getValue()
                            : "",
                        args.length > 1 ? args[0] + "/" + args[1] : args[0]);
            }
            break;
           
         case 2:
            result = KeyboardDatabase.getCurrentLayout().getName().equals(args[0])
                  && KeyboardDatabase.getCurrentSelectedKey().getName().equals(args[1]);
            if (!result) {
                msg = String.format(
                  "%s'%s' design/mode in use instead of '%s'",
                  name != null ? name + ": " : "", 
                  KeyboardDatabase.getCurrentLayout().getName() + "/" 
                          + KeyboardDatabase.getCurrentSelectedKey().getName(), 
                  args[0] + "/" + args[1]);
            }
            break;

         case 3:
            // Example: args {"2","5"} passes only when the current text's selection runs from 2 to
            // 5; a caret at 3 reports "3/3 found instead of 2/5".
            int start = Integer.parseInt(args[0]);
            int end = Integer.parseInt(args[1]);
            int currentIndex = TextState.current();
            int selStart = TextState.selectionStart(currentIndex);
            int selEnd = TextState.selectionEnd(currentIndex);

            result = (selStart == start) && (selEnd == end);
            if (!result) {
                msg = String.format("%s %d/%d found instead of %s/%s", 
                        name != null ? name + ": " : "", 
                            selStart, selEnd, start, end);
            }
            break;

         case 4:
            // Each arg is a view id that must be shown; any highlight view that is shown but not
            // listed also fails the check.
            ArrayList<Integer> buttons = new ArrayList<Integer>();
            
            for (int i = 0; i < args.length; i++) {
               buttons.add(Integer.parseInt(args[i]));
            }

            String missingVisibleMsg = describeMissingVisible(buttons);
            String extraVisibleMsg = describeExtraVisible(buttons);
            result = (missingVisibleMsg.length() == 0) && (extraVisibleMsg.length() == 0);
            if (!result) {
              msg = String.format("%s: not visible but should: %s/ visible but should not: %s", 
                  name != null ? name + ": " : "", missingVisibleMsg, extraVisibleMsg);
            }
            break;

         case 5: 
            // Only records the design name on the runner, so it passes unless that call throws.
            KeyboardTestRunner.setDesignName(args[0]);
            result = true;
            break;
           
         case 6:
            // Passes when the current text is non-empty; a failure here carries no specific
            // message.
            result = TextState.text(TextState.current()).length() > 0;
            break;
           
         case 7: 
            result = TextState.text(TextState.current()).equals(args[0]);
            if (!result) {
                msg = String.format("%s'%s' found instead of '%s'", 
                        name != null ? name + ": " : "", 
                        TextState.text(TextState.current()),
                        args[0]);
            }
            break;
           
         case 8: 
            KeyboardDatabase.findLayoutByName(args[0]);
            KeyboardDatabase.findLayoutByName(args[1]);

            ArrayList<String> differences = new ArrayList<String>();
            result = differences.size() == 0;
            if (!result) {
                msg = String.format("%d differences found in keyboard designs, first one: %s", 
                        differences.size(), differences.get(0));
            }
            break;
           
         case 10:
            // args[0] is in seconds: "3" sleeps 3000 ms before passing.
            Thread.sleep(Integer.parseInt(args[0]) * 1000);
            result = true;
            break;
           
         }
         
      } catch (Exception e) {
         // Replaces any message built so far; result keeps whatever value was assigned before the
         // throw, and false if none was.
         msg = e.getMessage() + " on step " + KeyboardTestRunner.getStepIndex();
      }

      if (!result) {
         // Type 7 failures skip these details; all other types add the selected mode and, when a
         // key is current, its symbol and output.
         if (type != 7) {
            msg = msg + " Mode: " + KeyboardDatabase.getCurrentSelectedKey().getName();
            if (KeyboardHandler.getCurrentKey() != null) {
               msg = msg 
                   +  ", Symbol: " 
                   + (KeyboardHandler.getCurrentKey().getPrimaryText() != null 
                         ? KeyboardHandler.getCurrentKey().getPrimaryText().toString() 
                         : null) 
                   + ", Output: " 
                   + (KeyboardHandler.getCurrentKey().findPrimaryTextKey(
                         KeyboardDatabase.getCurrentSelectedKey()) != null 
                         && KeyboardHandler.getCurrentKey().findPrimaryTextKey(
                         KeyboardDatabase.getCurrentSelectedKey()).getOutput() != null 
                             ? KeyboardHandler.getCurrentKey().findPrimaryTextKey(
                                    KeyboardDatabase.getCurrentSelectedKey()).getOutput() 
                             : "");
            }
         }
         // Every failure message ends with the runner's marker, so the dialog shows where the run
         // stopped.
         msg = msg + ", Last exe: " + KeyboardTestRunner.getMarker();

         final String message = msg;
         
         // evaluate runs on the worker thread that execute starts, so the dialog is posted to the
         // UI thread; the message is first copied into a final local for the Runnable.
         DesignerApp.getMainActivity().runOnUiThread(new Runnable() {
           public void run() {
              TipDialog.showText(
                        "Testing Error", message, "OK");
           }
         });
         
         // Any failed check ends the run here, whatever its priority.
         KeyboardTestRunner.clearRunning();
      }
      
      return result;
   }

   /**
    * Joins with ", " the names of highlight views that are shown but not in buttons; an empty
    * string means none. Example: shown highlight ids 3 and 8 with buttons [3,5] gives the name of
    * view 8.
    */
   private String describeExtraVisible(ArrayList<Integer> buttons) {
      int[] buttonIds = KeyboardEditorDialog.getHighlightViewIds();
      String result = "";
      
      int id;
      for (int buttonId : buttonIds) {
         id = Integer.valueOf(buttonId).intValue();
         if ((KeyboardEditorDialog.isViewShown(id)) 
            && (!buttons.contains(id))) {
            result = result + String.format("%s%s", 
                     result.length() > 0 ? ", " : "",
                     KeyboardEditorDialog.getViewName(id));
         }
      }

      return result;
   }

   /**
    * Joins the names of the listed ids whose views are not shown; with the same example it gives
    * the name of view 5.
    */
   private String describeMissingVisible(ArrayList<Integer> buttons) {
      String result = "";

      for (Integer buttonObject : buttons) {
         int id = buttonObject.intValue();
         if (!KeyboardEditorDialog.isViewShown(id)) {
            result = result + 
                     String.format("%s%s", 
                        result.length() > 0 ? ", " : "",
                        KeyboardEditorDialog.getViewName(id));
         }
      }
      return result;
   }

   public void finish() {
     executed  = true;
   }

   public void setInputStarted(boolean b) {
     running  = b;
   }

   public void setInputUpdated(boolean b) {
     visible  = b;
   }

   public void setSelectionChanged(boolean b) {
     enabled  = b;
   }

   public void setInputFinished(boolean b) {
     verified  = b;
   }

   public void setOutput(String s) {
     output  = s;
   }

   public void setChecked(boolean b) {
     checked  = b;
   }

   public void setExpectedMode(String mode) {
     expectedMode = mode;
   }

   public String getExpectedMode() {
     return expectedMode;
   }

   public boolean isChecked() {
     return checked;
   }
   
   /**
    * Returns at once; the new thread marks the step completed and then sends onInputEvent(1, 0),
    * so the runner learns of the end only after completed is true.
    */
   public void execute() {
      new Thread(){
        @Override
        public void run() {
           TestStep.setStarted(TestStep.this, true);
           switch (priorityOf(TestStep.this))  {
           case 0: 
              KeyboardHandler.dispatch(keyCodeOf(TestStep.this), 
                                       xOf(TestStep.this), 
                                       yOf(TestStep.this), 
                                       dataOf(TestStep.this));
              // Skipped while the runner is suspended; otherwise a mode of 400 sleeps 400 ms when
              // isNearEnd is true and 200 ms when it is not.
              if (!KeyboardTestRunner.isSuspended()) {
                 try {
                    Thread.sleep((long) (modeOf(TestStep.this) 
                                 / (KeyboardTestRunner.isNearEnd() ?  1 : 2)));
                 } catch (InterruptedException e) {
                    e.printStackTrace();
                 }
              }
              break;
              
           case 1: 
              // A failed priority-1 check sets the runner's stepping flag; a passing check of
              // either priority sends event 3.
              if (!runCheck(TestStep.this)) {
                 KeyboardTestRunner.stepping  = true;
              }
              else {
                 KeyboardTestRunner.onInputEvent(3, 0);
              }
              break;
              
           // On failure this branch sends nothing more, because evaluate has already shown the
           // dialog and cleared running.
           case 2: 
              if (runCheck(TestStep.this)) {
                 KeyboardTestRunner.onInputEvent(3, 0);
              }
              break;
              
           }
           
           TestStep.setCompleted(TestStep.this, true);
           KeyboardTestRunner.onInputEvent(1, 0);
        }
      }.start();
   }
   
   public int getPriority() {
     return priority;
   }

   public int getNumber() {
     return group;
   }
   
   public boolean isExecuted() {
     return executed;
   }

   public boolean isEndStep() {
      return completed;
   }
   
   public String getLogText() {
      return output;
   }
   
   public String getName() {
     return name;
   }
   
   public int getExpectedSelectionEnd() {
     return column;
   }
   
   public int getExpectedSelectionStart() {
     return row;
   }
   
   public String getExpectedText() {
     return description;
   }
   
   public boolean isInputStarted() {
     return running;
   }
   
   public boolean isInputUpdated() {
     return visible;
   }
   
   public boolean isSelectionChanged() {
     return enabled;
   }
   
   public boolean isInputFinished() {
     return verified;
   }
   
   /**
    * An input step that also carries the text that getExpectedText returns.
    */
   public TestStep(String name, 
                   int keyCode, 
                   int x, 
                   int y, 
                   Object data, 
                   int mode, 
                   String desc,
                   int group) {
      this(name, keyCode, x, y, data, mode, group);
      description = desc;
   }
   
   /**
    * An input step that carries an expected selection range, with row as its start and column as
    * its end.
    */
   public TestStep(String name, 
         int keyCode, 
         int x, 
         int y, 
         Object data, 
         int mode, 
         int row, 
         int column,
         int group) {
    this(name, keyCode, x, y, data, mode, group);
      this.row = row;
      this.column = column;
   }
   
}
