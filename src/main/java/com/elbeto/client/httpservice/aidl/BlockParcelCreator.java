/*
 * Rebuilds BlockParcel objects from a Parcel for Android's Parcelable machinery, where the untyped
 * createFromParcel and newArray delegate to typed helpers.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readFromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return createArray(size);
  }

  public BlockParcel[] createArray(int size)
  {
    return new BlockParcel[size];
  }

  public BlockParcel readFromParcel(Parcel parcel)
  {
    // Parcel fields are read sequentially, so the string must be read before the bundle, in the
    // order the writer put them.
    BlockParcel blockParcel = new BlockParcel(parcel.readString());
    blockParcel.bundle = parcel.readBundle();
    return blockParcel;
  }
}
