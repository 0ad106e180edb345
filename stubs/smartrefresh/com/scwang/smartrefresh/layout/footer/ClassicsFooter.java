/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry here): the footer shown below
 * the content while a load-more runs; a line of text in the accent colour.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("正在加载...");
    }

    public ClassicsFooter setAccentColor(int color) {
        setTextColor(color);
        return this;
    }

    /** How long "加载完成" stays after a finish; this stand-in hides the footer at once. */
    public ClassicsFooter setFinishDuration(int delay) {
        return this;
    }
}
