/*
 * Holds one line of a cgroup file as a hierarchy id, a controller list and a path, and writes them
 * to a Parcel and reads them back in that same order.
 */
package com.tormerio.clean.utils.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlGroup implements Parcelable {

    public final int hierarchyId;
    public final String controllers;
    public final String path;

    /**
     * For example, "4:cpu,cpuacct:/bg" gives hierarchyId 4, controllers "cpu,cpuacct" and path
     * "/bg". A line with fewer than three fields, or with a non-integer first field, throws.
     * Fields after the third are ignored, so a path containing ':' is cut off at that colon.
     */
    protected ControlGroup(String line) {
        final String[] fields = line.split(":");
        hierarchyId = Integer.parseInt(fields[0]);
        controllers = fields[1];
        path = fields[2];
    }

    protected ControlGroup(Parcel in) {
        hierarchyId = in.readInt();
        controllers = in.readString();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hierarchyId);
        dest.writeString(controllers);
        dest.writeString(path);
    }

    public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel in) {
            return new ControlGroup(in);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };

}
