/*
 * Parcelable answer to a request: the response text plus a bundle that HttpNativeService fills
 * with the HTTP status.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request's answer: its text and a bundle of extras.
 */
public class BlockParcel implements Parcelable {

  public static final Parcelable.Creator CREATOR = new BlockParcelCreator();

  public final String text;
  /**
   * Not final and may stay null; writeBundle accepts null, and the reader then gets null back.
   */
  public Bundle bundle;

  public BlockParcel(String text)
  {
    this.text = text;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Same order as BlockParcelCreator reads: the text, then the bundle.
    dest.writeString(text);
    dest.writeBundle(bundle);
  }
}
