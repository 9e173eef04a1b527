/*
 * Rebuilds a Status2 from a parcel by reading tagged fields until the end position given by the
 * object header. Ids 1 and 2 are ints, 3 is a PendingIntent read with its CREATOR, and 4 is a
 * string. Any other id is skipped, and absent fields default to 0 or null.
 */
package common.api;

import android.app.PendingIntent;
import android.os.Parcel;

import parcel.ParcelReader;

public final class StatusCreator implements android.os.Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int viInt = ParcelReader.readObjectHeader(parcel);
    PendingIntent vlIntent = null;
    int vcInt = 0;
    int veInt = 0;
    String veStr = null;

    // Field order in the parcel does not matter, because each header carries its own id; a
    // repeated id overwrites the earlier value.
    while(parcel.dataPosition() < viInt) {
      int klInt = ParcelReader.readHeader(parcel);
      switch(ParcelReader.getFieldId(klInt)) {
      case 1:
        vcInt = ParcelReader.readInt(parcel, klInt);
        break;
      case 2:
        veInt = ParcelReader.readInt(parcel, klInt);
        break;
      case 3:
        vlIntent = (PendingIntent) ParcelReader.readParcelable(parcel, klInt, PendingIntent.CREATOR);
        break;
      case 4:
        veStr = ParcelReader.readString(parcel, klInt);
        break;
      default:
        ParcelReader.skipField(parcel, klInt);
      }
    }

    ParcelReader.checkEnd(parcel, viInt);
    return new Status2(vcInt, veInt, vlIntent, veStr);
  }

  public final Object[] newArray(int size) {
    return new Status2[size];
  }
}
