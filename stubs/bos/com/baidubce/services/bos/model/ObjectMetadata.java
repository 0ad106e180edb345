package com.baidubce.services.bos.model;

/** Stand-in for the Android BOS client (not served by any registry here): an object's content type. */
public class ObjectMetadata {

    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
