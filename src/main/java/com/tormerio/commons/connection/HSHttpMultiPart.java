package com.tormerio.commons.connection;

import java.io.File;
import java.io.InputStream;

/** One part of a multipart/form-data body: a form value, or a file. */
public class HSHttpMultiPart {
    private final String name;
    private String value;
    private String filename;
    private String contentType;
    private File uploadFile;
    private InputStream inputStream;

    public HSHttpMultiPart(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public HSHttpMultiPart(String name, String filename, String contentType, File uploadFile) {
        this.name = name;
        this.filename = filename;
        this.contentType = contentType;
        this.uploadFile = uploadFile;
    }

    public boolean isFilePart() {
        return uploadFile != null || inputStream != null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getFilename() {
        return filename;
    }

    public String getContentType() {
        return contentType;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
