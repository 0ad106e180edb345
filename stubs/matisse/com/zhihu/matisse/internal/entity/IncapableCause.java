/*
 * Stand-in for the Matisse picker (not served by any registry here): why an item can't be picked,
 * and how to tell the user (form 0 = a toast).
 */
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    private final String message;

    public IncapableCause(int form, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
