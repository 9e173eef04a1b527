package app.res;

import wearable.ListenerHolder;

/**
 * Abstract, so concrete subclasses must supply the DataChangedListener implementation.
 */
public abstract class BaseAppCompatActivity extends androidx.appcompat.app.AppCompatActivity implements ListenerHolder.DataChangedListener {}
