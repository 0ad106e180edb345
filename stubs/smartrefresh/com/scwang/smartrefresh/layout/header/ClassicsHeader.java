/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry here): the header shown above
 * the content while a refresh runs; a line of text in the accent colour.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("正在刷新...");
    }

    public ClassicsHeader setAccentColor(int color) {
        setTextColor(color);
        return this;
    }

    /** How long "刷新完成" stays after a finish; this stand-in hides the header at once. */
    public ClassicsHeader setFinishDuration(int delay) {
        return this;
    }
}
