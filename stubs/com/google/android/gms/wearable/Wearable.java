// Stand-in for the Wear OS data layer (Google Play services), which this build can't reach: no watch
// is ever connected, so what is put stays on this device and no listener hears an answer.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private static final DataClient client = new DataClient();

    public static DataClient getDataClient(Context context) {
        return client;
    }
}
