/*
 * Reads a whole file when constructed and keeps its text in content. It extends File, so the path
 * stays available and length reports the size of the cached text. Subclasses such as Cgroup parse
 * content in their own constructors. Parceling writes the absolute path and then the content, and
 * the Parcel constructor reads them back in that order without touching the file system.
 */
package com.tormerio.clean.utils.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public final String content;

    protected ProcFile(String path) throws IOException {
        super(path);
        // The content is read only once, here, so later changes to the file are not seen.
        content = ProcFile.readFile(path);
    }

    protected ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    /**
     * Returns the character count of the cached text instead of File's on-disk size; for example,
     * "a\nb" gives 3.
     */
    @Override
    public long length() {
        return content.length();
    }

    /**
     * Joins lines with "\n" but adds none after the last line, so "a\nb\n" becomes "a\nb" and an
     * empty file gives "". The finally block closes the reader whether reading succeeds or throws.
     */
    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        try {
            String line;
            StringBuilder text = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            line = reader.readLine();
            // Stays empty for the first line, so the separator goes only between lines.
            String maybeNewLine = "";
            while (line != null) {
                text.append(maybeNewLine).append(line);
                maybeNewLine = "\n";
                line = reader.readLine();
            }
            return text.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

}
