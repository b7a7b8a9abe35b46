package com.cmcm.util;

/**
 * One file of a multipart upload: form field, file name, content type and bytes.
 */
public class FilePart {
    public String fieldName;
    public String fileName;
    public String contentType;
    public byte[] data;
}
