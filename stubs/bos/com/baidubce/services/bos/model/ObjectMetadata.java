/* Stand-in for the Android BOS client (not served by any registry here): an object's content type. */
package com.baidubce.services.bos.model;

public class ObjectMetadata {

    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
