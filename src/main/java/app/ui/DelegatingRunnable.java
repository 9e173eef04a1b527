package app.ui;

/**
 * When run, shows the wizard captured at construction through WizardDialog.showDialogOf.
 */
public final class DelegatingRunnable implements Runnable {

    public final WizardDialog wizard;

    public DelegatingRunnable(WizardDialog wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        WizardDialog.showDialogOf(wizard);
    }
}
