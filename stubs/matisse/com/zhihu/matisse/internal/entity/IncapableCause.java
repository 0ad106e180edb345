package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse picker (not served by any registry here): why an item can't be picked,
 * and how to tell the user (form 0 = a toast).
 */
public class IncapableCause {

    private final int form;
    private final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public int getForm() {
        return form;
    }

    public String getMessage() {
        return message;
    }
}
