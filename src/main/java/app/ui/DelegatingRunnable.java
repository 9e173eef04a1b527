package app.ui;

/**
 * When run, shows the wizard captured at construction through WizardDialog.showDialog.
 */
public final class DelegatingRunnable implements Runnable {

    public final WizardDialog wizard;

    public DelegatingRunnable(WizardDialog wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        WizardDialog.showDialog(wizard);
    }
}
