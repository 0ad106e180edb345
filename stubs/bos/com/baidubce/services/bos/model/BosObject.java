package com.baidubce.services.bos.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Stand-in for the Android BOS client (not served by any registry here): an object read back. */
public class BosObject {

    private final String bucketName;
    private final String key;
    private final byte[] content;

    public BosObject(String bucketName, String key, byte[] content) {
        this.bucketName = bucketName;
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public InputStream getObjectContent() {
        return new ByteArrayInputStream(content);
    }
}
