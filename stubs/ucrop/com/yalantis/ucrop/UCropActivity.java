/*
 * Stand-in for uCrop (not served by any registry here): the crop screen's gesture constants, which
 * the app passes to {@link UCrop.Options#setAllowedGestures}. This stand-in crops without a screen.
 */
package com.yalantis.ucrop;

public final class UCropActivity {

    public static final int NONE = 0;
    public static final int ALL = 3;

    private UCropActivity() {
    }
}
