package com.ralraria.ad.viewinflater.inflate;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static class FilePathFormatException extends Exception {
    }

    /**
     * Any other prefix, a plain path included, raises FilePathFormatException. The caller closes
     * the returned stream.
     */
    public static InputStream open(Context context, String workSpace, String filePath) throws IOException, FilePathFormatException {
        if (filePath.startsWith("file://")) {
            String absolutePath = getAbsolutePath(workSpace, filePath);
            return new FileInputStream(absolutePath);
        } else if (filePath.startsWith("asset://")) {
            return context.getAssets().open(filePath.substring("asset://".length()));
        } else {
            throw new FilePathFormatException();
        }
    }

    public static String getAbsolutePath(String workSpace, String filePath) {
        String path = filePath;
        if (filePath.startsWith("file://")) {
            path =  filePath.substring("file://".length());
            if ((path.startsWith("./") || path.startsWith("../")) && workSpace != null) {
                return workSpace + "/" + path;
            }

        }
        return path;
    }

}
