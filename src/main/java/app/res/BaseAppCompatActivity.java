package app.res;

import com.google.android.gms.wearable.DataClient;

/**
 * Abstract, so concrete subclasses must supply the OnDataChangedListener implementation.
 */
public abstract class BaseAppCompatActivity extends androidx.appcompat.app.AppCompatActivity implements DataClient.OnDataChangedListener {}
