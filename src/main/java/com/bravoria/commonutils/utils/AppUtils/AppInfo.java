/*
 * Holds the basic facts about one installed package (name, label, version code, category,
 * installer and four flags) and lets the object be passed inside a Parcel. writeToParcel and the
 * Parcel constructor must handle the nine fields in the same order and with the same types,
 * because a Parcel carries no field names. CREATOR is what the framework calls to rebuild
 * instances.
 */
package com.bravoria.commonutils.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * * 包的基本信息
 */

public class AppInfo implements Parcelable{

    /**
     * Defaults keep every string non-null, so an instance from the no-argument constructor can be
     * hashed and written to a Parcel.
     */
    protected String packageName = "";
    protected String label = "";
    protected long versionCode = 0;
    protected String category = "";
    protected String installerName = "";
    protected boolean isSystemApp = false;
    protected boolean isEnabled = false;
    protected boolean isSelected = false;
    protected boolean isDefault = false;

    public AppInfo()
    {

    }
    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each boolean comes back true
     * only when the stored int is 1.
     */
    public AppInfo(Parcel parcel)
    {
        this.packageName = parcel.readString();
        this.label = parcel.readString();
        this.versionCode = parcel.readLong();
        this.category = parcel.readString();
        this.installerName = parcel.readString();
        this.isSystemApp = parcel.readInt() == 1;
        this.isEnabled = parcel.readInt() == 1;
        this.isSelected = parcel.readInt() == 1;
        this.isDefault = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling goes through createFromParcel to createAppInfo and then the Parcel constructor.
     * newArray delegates to newAppInfoArray.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Creator()
    {
        public AppInfo createAppInfo(Parcel parcel)
        {
            return new AppInfo(parcel);
        }

        @Override
        public AppInfo[] newArray(int size)
        {
            return newAppInfoArray(size);
        }

        public AppInfo[] newAppInfoArray(int size)
        {
            return new AppInfo[size];
        }

        @Override
        public AppInfo createFromParcel(Parcel parcel)
        {
            return createAppInfo(parcel);
        }
    };

    @Override
    public int hashCode() {
        // Only packageName feeds the hash, so two instances for the same package but with
        // different labels or flags hash alike.
        return this.packageName.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.packageName);
        parcel.writeString(this.label);
        parcel.writeLong(this.versionCode);
        parcel.writeString(this.category);
        parcel.writeString(this.installerName);
        parcel.writeInt(this.isSystemApp ? 1 : 0);
        parcel.writeInt(this.isEnabled ? 1 : 0);
        parcel.writeInt(this.isSelected ? 1 : 0);
        parcel.writeInt(this.isDefault ? 1 : 0);
    }

    /**
     * Keeps only the text before the first colon, so "com.example.app:remote" becomes
     * "com.example.app". A name with no colon is kept whole.
     */
    @Keep
    public AppInfo(String packageName){
        this.packageName = packageName.split(":")[0];
    }


}
