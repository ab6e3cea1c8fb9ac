/*
 * Wraps either a running-app record or a file record in one parcelable value, so both kinds can
 * travel through the same Parcel or list. Each public constructor fills only one of the two fields
 * and leaves the other null. The Parcel constructor reads both fields back in the order
 * writeToParcel wrote them.
 */
package com.tormerio.clean;

import android.os.Parcel;
import android.os.Parcelable;

public class HSBoost implements Parcelable
{

  private HSBoostApp app;

  private HSBoostFile file;


  public HSBoost(final Parcel in)
  {
    app = (HSBoostApp) in.readParcelable(HSBoostApp.class.getClassLoader());
    file = (HSBoostFile) in.readParcelable(HSBoostFile.class.getClassLoader());
  }

  public HSBoost(final HSBoostApp app)
  {
    this.app = app;
  }

  public HSBoost(HSBoostFile file)
  {
    this.file = file;
  }

  public HSBoostFile getFile()
  {
    return file;
  }

  public HSBoostApp getApp()
  {
    return app;
  }


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags)
  {
    // A null field is still written as a null entry, so the reader always finds app first and then
    // file.
    dest.writeParcelable(app, 0);
    dest.writeParcelable(file, 0);
  }

  public static final Creator<HSBoost> CREATOR = new Creator<HSBoost>()
  {
    @Override
    public HSBoost createFromParcel(final Parcel in)
    {
      return new HSBoost(in);
    }

    @Override
    public HSBoost[] newArray(final int size)
    {
      return new HSBoost[size];
    }
  };
}
