/*
 * Rebuilds RemoteRequest objects from a Parcel for the Parcelable machinery, where the untyped
 * methods delegate to typed helpers.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator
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

  public RemoteRequest[] createArray(int size)
  {
    return new RemoteRequest[size];
  }

  public RemoteRequest readFromParcel(Parcel parcel)
  {
    // The api string is read before the bundle; the writer must follow the same order, since
    // Parcel reads are sequential.
    RemoteRequest remoteRequest = new RemoteRequest();
    remoteRequest.api = parcel.readString();
    remoteRequest.bundle = parcel.readBundle();
    return remoteRequest;
  }
}
