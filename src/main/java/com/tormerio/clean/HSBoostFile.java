/*
 * Describes one file found on storage. For APK files it also describes the package inside the file
 * and any installed copy of that package. The File constructor fills the path, name, extension,
 * size and times, and for an "apk" extension calls parseApkInfo. parseApkInfo reads the archive's
 * package, label and icon, then looks up the installed app for its label and version data.
 * writeToParcel and the Parcel constructor share one field order, with the icon converted to a
 * Bitmap and written last.
 */
package com.tormerio.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSLog;

import java.io.File;

public class HSBoostFile implements Parcelable
{
  // base attribute
  public String path;

  public String fileName;

  public String extension;

  public long size;

  public long lastModified;

  /**
   * Set to the same value as lastModified by the File constructor.
   */
  public long modifiedTime;

  public Drawable icon;

  // install apps attribute
  public boolean installed = false;

  public String packageName = "";

  /**
   * Label read from the archive itself. getLabel falls back to it when label is empty.
   */
  private String archiveLabel = "";

  /**
   * Starts as the archive label and is replaced by the installed app's label when the package is
   * found on the device.
   */
  private String label = "";

  public int versionCode = 0;

  public String versionName = "";

  /**
   * True only when getPackageInfo finds the package on the device, whereas installed records only
   * that the archive parsed.
   */
  public boolean installedFlag = false;

  public int installedVersionCode = 0;

  public String installedVersionName = "";

  public long firstInstallTime = 0;

  public long lastUpdateTime = 0;



  public HSBoostFile()
  {

  }

  public HSBoostFile(final Parcel in)
  {
    // base parcel
    path = in.readString();
    fileName = in.readString();
    extension = in.readString();
    size = in.readLong();
    lastModified = in.readLong();
    modifiedTime = in.readLong();

    // item application parcel
    try
    {
      // If reading the app part fails, the error is printed and the remaining fields keep their
      // defaults, while the base fields already read stay set.
      installed = (in.readInt() == 1);
      packageName = in.readString();
      archiveLabel = in.readString();
      versionCode = in.readInt();
      versionName = in.readString();
      installedFlag = (in.readInt() == 1);
      label = in.readString();
      installedVersionCode = in.readInt();
      installedVersionName = in.readString();
      firstInstallTime = in.readLong();
      lastUpdateTime = in.readLong();

      // read icon in the last time
      Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
      // A null entry is written when there was no icon or it could not be converted to a bitmap,
      // so icon stays null.
      if (bitmap != null)
      {
        icon = new BitmapDrawable(bitmap);
      } else
      {
        icon = null;
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  public HSBoostFile(File file)
  {
    path = file.getPath();
    fileName = file.getName();
    // Takes the text after the last dot and lowercases it: "Game.APK" gives "apk". With no dot,
    // lastIndexOf returns -1, so the whole name becomes the extension ("README" gives "readme").
    extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
    size = file.length();
    lastModified = file.lastModified();
    modifiedTime = file.lastModified();

    if (hasExtension("apk"))
    {
      parseApkInfo(file.getPath());
    }
  }


  private void parseApkInfo(final String filePath)
  {
    PackageManager packageManager = HSApplication.getContext().getPackageManager();
    try
    {
      PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
      // Here installed means the archive parsed into a PackageInfo, not that the app is on the
      // device.
      installed = packageInfo != null;
      if (packageInfo != null)
      {
        packageName = packageInfo.packageName.trim();
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        // loadLabel can return null, and then getLabel also yields null unless the installed
        // lookup below sets label.
        label = archiveLabel = loadLabel(filePath);
        icon = loadIcon(filePath);
      }
    } catch (Exception e)
    {
      // After a failure here packageName stays "", so the two lookups below throw and are caught,
      // which leaves the archive values in place.
      HSLog.error("e:" + e.getMessage());
    }

    try
    {
      // When the package is installed, its label replaces the archive label. When it is not, the
      // lookup throws and label keeps the archive value.
      ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager
          .GET_META_DATA);
      label = packageManager.getApplicationLabel(appInfo).toString();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      // getPackageInfo throws for a package that is not installed, so installedFlag and the
      // installed version fields keep their defaults.
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      installedFlag = packageInfo != null;
      if (packageInfo != null)
      {
        installedVersionCode = packageInfo.versionCode;
        installedVersionName = packageInfo.versionName;
        firstInstallTime = packageInfo.firstInstallTime;
        lastUpdateTime = packageInfo.lastUpdateTime;
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getLabel()
  {
    // Falls back to archiveLabel when label is null or empty.
    return TextUtils.isEmpty(label) ? archiveLabel : label;
  }

  public boolean hasExtension(final String ext)
  {
    // The comparison ignores case, so hasExtension("APK") matches "apk". The extension field must
    // be set first.
    return TextUtils.equals(ext.toLowerCase(), extension.toLowerCase());
  }

  public long getSize()
  {
    return size;
  }

  public String loadLabel(final String filePath)
  {
    PackageManager packageManager = HSApplication.getContext().getPackageManager();
    // This method has no try, so an archive that cannot be read (null packageInfo) throws to the
    // caller. parseApkInfo catches that.
    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    {
      // Points the ApplicationInfo at the archive path so the label can be resolved from the
      // file's own resources.
      packageInfo.applicationInfo.sourceDir = filePath;
      packageInfo.applicationInfo.publicSourceDir = filePath;
    }
    final CharSequence label = packageManager.getApplicationLabel(packageInfo.applicationInfo);
    if (label != null)
    {
      return label.toString().trim().replace("\u00A0", "");
    }
    return null;
  }

  public Drawable loadIcon(final String filePath)
  {
    Drawable icon = null;
    try
    {
      PackageManager pm = HSApplication.getContext().getPackageManager();
      PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
      // The same path setup as in loadLabel, here inside a try so that any failure just returns a
      // null icon.
      packageInfo.applicationInfo.sourceDir = filePath;
      packageInfo.applicationInfo.publicSourceDir = filePath;
      icon = packageInfo.applicationInfo.loadIcon(pm);
    } catch (Exception e)
    {
      // The icon stays null when the archive cannot be read.
    }
    return icon;
  }


  public String getExtension()
  {
    return extension;
  }


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags)
  {
    // base parcel
    dest.writeString(path);
    dest.writeString(fileName);
    dest.writeString(extension);
    dest.writeLong(size);
    dest.writeLong(lastModified);
    dest.writeLong(modifiedTime);
    // application parcel
    try
    {
      dest.writeInt(installed ? 1 : 0);
      dest.writeString(packageName);
      dest.writeString(archiveLabel);
      dest.writeInt(versionCode);
      dest.writeString(versionName);
      dest.writeInt(installedFlag ? 1 : 0);
      dest.writeString(label);
      dest.writeInt(installedVersionCode);
      dest.writeString(installedVersionName);
      dest.writeLong(firstInstallTime);
      dest.writeLong(lastUpdateTime);
      // toBitmap can return null, and then a null entry is written, just as when there is no icon.
      if (icon != null)
      {
        Bitmap bitmap = toBitmap(icon);
        dest.writeParcelable(bitmap, flags);
      } else
      {
        dest.writeParcelable(null, flags);
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * A BitmapDrawable hands back its own bitmap. Other drawables are drawn at their intrinsic size
   * into a new ARGB_8888 bitmap, so a 48x48 icon gives a 48x48 bitmap. A width or height of zero
   * or less, such as the -1 a plain colour drawable reports, gives null, as does any drawing
   * failure.
   */
  private static Bitmap toBitmap(final Drawable d)
  {
    try
    {
      if (d instanceof BitmapDrawable)
      {
        return ((BitmapDrawable) d).getBitmap();
      }
      int w = d.getIntrinsicWidth();
      int h = d.getIntrinsicHeight();
      if (w <= 0 || h <= 0)
      {
        return null;
      }
      Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      // draw paints within the drawable's bounds, so the bounds are changed to fit the bitmap and
      // then restored for other users of the same drawable.
      Rect old = d.copyBounds();
      d.setBounds(0, 0, w, h);
      d.draw(new Canvas(b));
      d.setBounds(old);
      return b;
    } catch (Exception e)
    {
      return null;
    }
  }

  public static final Creator<HSBoostFile> CREATOR = new Creator<HSBoostFile>()
  {
    @Override
    public HSBoostFile createFromParcel(final Parcel in)
    {
      return new HSBoostFile(in);
    }

    @Override
    public HSBoostFile[] newArray(final int size)
    {
      return new HSBoostFile[size];
    }
  };

}
