// Stand-in for the Wear OS data layer's put request: the item to store.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final DataItem item;

    PutDataRequest(DataItem item) {
        this.item = item;
    }

    DataItem getItem() {
        return item;
    }
}
