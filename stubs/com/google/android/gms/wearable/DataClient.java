// Stand-in for the Wear OS data layer's client: it keeps the listeners and the items put, but with
// no watch connected no item comes back, so no listener is called.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataClient {
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer buffer);
    }

    private final List<OnDataChangedListener> listeners = new ArrayList<>();
    private final Map<String, DataItem> items = new HashMap<>();

    public void addListener(OnDataChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    public void putDataItem(PutDataRequest request) {
        items.put(request.getItem().getUri().getPath(), request.getItem());
    }
}
