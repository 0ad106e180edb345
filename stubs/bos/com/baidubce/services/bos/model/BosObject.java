/* Stand-in for the Android BOS client (not served by any registry here): an object read back. */
package com.baidubce.services.bos.model;

public class BosObject {

    private final String key;

    public BosObject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
