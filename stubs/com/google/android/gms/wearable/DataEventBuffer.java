// Stand-in for the Wear OS data layer's batch of change events; with no watch connected none is made.
package com.google.android.gms.wearable;

public abstract class DataEventBuffer implements Iterable<DataEvent> {
}
