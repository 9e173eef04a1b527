// Stand-in for the Wear OS data layer's change event: the item that changed.
package com.google.android.gms.wearable;

public interface DataEvent {
    DataItem getDataItem();
}
