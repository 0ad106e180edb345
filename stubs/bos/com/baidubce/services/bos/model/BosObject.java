/*
 * Stand-in for the Android BOS client (not served by any registry here): an object read back, its
 * content the open body of the answer; close it when done.
 */
package com.baidubce.services.bos.model;

import java.io.InputStream;

public class BosObject {

    private final String key;
    private final InputStream objectContent;

    public BosObject(String key, InputStream objectContent) {
        this.key = key;
        this.objectContent = objectContent;
    }

    public String getKey() {
        return key;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
