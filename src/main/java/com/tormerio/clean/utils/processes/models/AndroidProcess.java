/*
 * Models a running process by its pid and a command line that is read once from /proc when the
 * object is built, and carries both across a Parcel. Cgroup and status data are not cached: each
 * getter reads them again from /proc, so they show the process at that moment.
 */
package com.tormerio.clean.utils.processes.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

public class AndroidProcess implements Parcelable {

    public final int pid;
    public final String cmdline;

    /**
     * An IOException can come only from the stat fallback, because readCmdline swallows a failed
     * cmdline read.
     */
    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        this.cmdline = readCmdline(pid);
    }

    /**
     * Reads cmdline and then pid, the same order that writeToParcel writes them; changing one side
     * without the other would swap the values.
     */
    protected AndroidProcess(Parcel in) {
        cmdline = in.readString();
        pid = in.readInt();
    }

    static String readCmdline(int pid) throws IOException {
        String cmdline = null;
        try {
            // The trim means a cmdline of only whitespace counts as empty and takes the fallback,
            // as does a null left behind by a swallowed IOException.
            cmdline = ProcFile.readFile(
                    String.format("/proc/%d/cmdline", pid)
            ).trim();
        } catch (IOException ignore) {
        }
        // Fall back to the name from /proc/[pid]/stat when cmdline is empty
        if (TextUtils.isEmpty(cmdline)) {
            cmdline = Stat.readStat(pid).getName();
        }
        return cmdline;
    }

    public Cgroup getCgroup() throws IOException {
        return Cgroup.readCgroup(pid);
    }

    public Status getStatus() throws IOException {
        return Status.readStatus(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdline);
        dest.writeInt(pid);
    }

    public static final Creator<AndroidProcess> CREATOR = new Creator<AndroidProcess>() {
        @Override
        public AndroidProcess createFromParcel(Parcel in) {
            return new AndroidProcess(in);
        }

        @Override
        public AndroidProcess[] newArray(int size) {
            return new AndroidProcess[size];
        }
    };
    
}
