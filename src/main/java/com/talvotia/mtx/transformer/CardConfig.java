/*
 * Holds the stacked-card settings in static fields, which stay at zero until initConfig runs;
 * OverLayCardLayoutManager reads them on every layout pass.
 */
package com.talvotia.mtx.transformer;

import android.content.Context;
import android.util.TypedValue;

/**
 * 层叠卡片的参数：最多显示几张、每层缩小多少、每层下移多少像素。
 */
public class CardConfig {
    public static int MAX_SHOW_COUNT;
    public static float SCALE_GAP;
    public static int TRANS_Y_GAP;

    public static void initConfig(Context context) {
        MAX_SHOW_COUNT = 4;
        SCALE_GAP = 0.05f;
        // 15 dp converted to pixels using the screen density, for example 45 px at density 3.0.
        TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
    }
}
