/*
 * Rebuilds an AccountInfo from a parcel by reading tagged fields until the end position given by
 * the object header. Field 1 is a string, 2 an int and 3 a long, and any other id is skipped.
 * Fields absent from the parcel keep the defaults null, 0 and -1.
 */
package common.api;

import android.os.Parcel;

import parcel.ParcelReader;

public final class AccountInfoCreator implements android.os.Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int viInt = ParcelReader.readObjectHeader(parcel);
    long llLong = -1;
    int eiInt = 0;
    String eeStr = null;

    while(parcel.dataPosition() < viInt) {
      int klInt = ParcelReader.readHeader(parcel);
      switch(ParcelReader.getFieldId(klInt)) {
      case 1:
        eeStr = ParcelReader.readString(parcel, klInt);
        break;
      case 2:
        eiInt = ParcelReader.readInt(parcel, klInt);
        break;
      case 3:
        llLong = ParcelReader.readLong(parcel, klInt);
        break;
      default:
        ParcelReader.skipField(parcel, klInt);
      }
    }

    ParcelReader.checkEnd(parcel, viInt);
    return new AccountInfo(eeStr, eiInt, llLong);
  }

  public final Object[] newArray(int size) {
    return new AccountInfo[size];
  }
}
