/*
 * Holds what is known about one package: its running process ids, cache and data sizes, package
 * stats and info, a display label and a summary. It also carries this data across a Parcel. The
 * name constructors cut off any ':' suffix to keep the package part, and setters fill sizes,
 * stats, pids and status later. The label is loaded from the package manager on the first getLabel
 * call and then cached. The Parcel constructor must read fields in the same order writeToParcel
 * writes them.
 */
package com.tormerio.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

public class HSBoostApp implements Parcelable
{

  /**
   * Starts at -1 and changes only through setStatus.
   */
  private int status = -1;

  private String packageName;

  private int[] pids;

  private long cacheSize = 0L;

  private long dataSize;

  private PackageStats stats;

  private PackageInfo packageInfo;

  private String label;

  private String summary;

  private int userId;

  private int flags;


  public HSBoostApp(Parcel p)
  {
    status = p.readInt();
    userId = p.readInt();
    flags = p.readInt();
    packageName = p.readString();
    label = p.readString();
    pids = p.createIntArray();
    cacheSize = p.readLong();
    dataSize = p.readLong();
    stats = (PackageStats) p.readParcelable(PackageStats.class.getClassLoader());
    packageInfo = (PackageInfo) p.readParcelable(PackageInfo.class.getClassLoader());
    summary = p.readString();
  }

  public HSBoostApp(String name)
  {
    cacheSize = 0;

    // A colon cuts the name only when it comes after the first character: "com.app:remote" becomes
    // "com.app", while ":x" (index 0) and names without a colon are kept whole.
    this.packageName = name.indexOf(":") > 0 ? name.substring(0, name.indexOf(":")) : name;
  }

  public HSBoostApp(String name, long cacheSize)
  {
    this(name);
    this.cacheSize = cacheSize;
    // Unlike the name-only constructor, which leaves summary null, this one sets it to the empty
    // string.
    summary = "";
  }

  public HSBoostApp(String name, long cacheSize, int uid, int flags, String label, String summary)
  {
    this(name);
    this.cacheSize = cacheSize;
    this.label = label;
    this.summary = summary;
    userId = uid;
    this.flags = flags;
  }


  /**
   * Looks up the app's label, trims it and removes non-breaking spaces. Any lookup failure leaves
   * "". A label equal to the package name also gives "", so callers get either a real label or
   * nothing, never null.
   */
  private String loadLabel(String activeName)
  {
    String result = "";
    ApplicationInfo info;
    try
    {
      info = HSApplication.getContext().getPackageManager().getApplicationInfo(activeName, PackageManager.GET_META_DATA);
      result = HSApplication.getContext().getPackageManager().getApplicationLabel(info).toString().trim().replace("\u00A0", "");
    } catch (Exception e)
    {
      // This can be ignored.
    }
    return TextUtils.equals(activeName, result) ? "" : result;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setCacheSize(long cacheSize)
  {
    this.cacheSize = cacheSize;
  }

  public void setPackageInfo(PackageInfo packageInfo)
  {
    this.packageInfo = packageInfo;
  }

  public void setStats(PackageStats stats)
  {
    this.stats = stats;
  }

  public void setPids(int[] pids)
  {
    this.pids = pids;
  }

  public int[] getPids()
  {
    return pids;
  }

  public int getStatus()
  {
    return status;
  }

  public void setDataSize(long dataSize)
  {
    this.dataSize = dataSize;
  }

  public long getCacheSize()
  {
    return cacheSize;
  }

  public String getPackageName()
  {
    return packageName;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public String getLabel()
  {
    // null means the label is not loaded yet. loadLabel never returns null, so the lookup runs at
    // most once per object, even when it finds nothing.
    if (label == null)
      label = loadLabel(packageName);
    return label;
  }

  public long getDataSize()
  {
    return dataSize;
  }

  public PackageStats getStats()
  {
    return stats;
  }

  public String getSummary()
  {
    return summary;
  }

  public PackageInfo getPackageInfo()
  {
    return packageInfo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // The field order must match the Parcel constructor exactly, because values are read back by
    // position.
    dest.writeInt(status);
    dest.writeInt(userId);
    // This writes the object's flags field, not the flags parameter, which shadows it here.
    dest.writeInt(this.flags);
    dest.writeString(packageName);
    dest.writeString(label);
    // A null pids array round-trips as null through writeIntArray and createIntArray.
    dest.writeIntArray(pids);
    dest.writeLong(cacheSize);
    dest.writeLong(dataSize);
    dest.writeParcelable(stats, 0);
    dest.writeParcelable(packageInfo, 0);
    dest.writeString(summary);
  }

  public static final Creator<HSBoostApp> CREATOR = new Creator<HSBoostApp>()
  {
    @Override
    public HSBoostApp createFromParcel(Parcel source)
    {
      return new HSBoostApp(source);
    }

    @Override
    public HSBoostApp[] newArray(int size)
    {
      return new HSBoostApp[size];
    }
  };
}
