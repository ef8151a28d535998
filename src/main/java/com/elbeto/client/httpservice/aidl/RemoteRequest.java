/*
 * Parcelable request from a client app: the api name the service posts to, and the parameters it
 * form-encodes.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client's request: the api to call and its parameters.
 */
public class RemoteRequest implements Parcelable {

  public static final Parcelable.Creator CREATOR = new RemoteRequestCreator();

  /**
   * HttpService compares it with "login" and appends it to the platform address.
   */
  public String api;
  public Bundle bundle;

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Same order as RemoteRequestCreator reads: api, then bundle.
    dest.writeString(api);
    dest.writeBundle(bundle);
  }
}
