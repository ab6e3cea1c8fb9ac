/*
 * Parses /proc/[pid]/cgroup into ControlGroup entries, one for each line of the text that ProcFile
 * reads and joins with newlines. Lines that ControlGroup cannot parse are skipped, so the list may
 * hold fewer entries than the file has lines. findController then searches those entries by
 * controller name. When parceled, the list is written after ProcFile's own path and content.
 */
package com.tormerio.clean.utils.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

public final class Cgroup extends ProcFile {

    public final ArrayList<ControlGroup> controlGroups;

    private Cgroup(String path) throws IOException {
        super(path);

        String[] lines = content.split("\n");
        controlGroups = new ArrayList<>();
        for (String line : lines) {
            try {
                // Any exception from a malformed line, such as too few colon-separated fields or a
                // non-numeric id, drops only that line.
                controlGroups.add(new ControlGroup(line));
            } catch (Exception ignore) {}
        }
    }

    private Cgroup(Parcel in) {
        // The superclass reads the path and content first, matching writeToParcel, which writes
        // them before the list.
        super(in);
        controlGroups = in.createTypedArrayList(ControlGroup.CREATOR);
    }

    /**
     * Reads /proc/[pid]/cgroup.
     *
     * @param pid the pid of the process
     * @return the cgroup
     * @throws IOException
     */
    public static Cgroup readCgroup(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    /**
     * Matches whole names only. With controllers "cpu,cpuacct", both "cpu" and "cpuacct" match but
     * "cpua" does not. The first matching entry in file order wins, and null means no entry
     * matched.
     */
    public ControlGroup findController(String controller) {
        ControlGroup result = null;
        for (ControlGroup group : controlGroups) {
            for (String c : group.controllers.split(",")) {
                if (c.equals(controller)) {
                    return group;
                }
            }
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(controlGroups);
    }

    public static final Creator<Cgroup> CREATOR = new Creator<Cgroup>() {
        @Override
        public Cgroup createFromParcel(Parcel parcel) {
            return new Cgroup(parcel);
        }

        @Override
        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };

}
