/*
 * Stand-in for the Matisse picker (not served by any registry here): how the picker loads the
 * images it shows (the app's Glide4Engine implements it).
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** A grid thumbnail, {@code resize} pixels square. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** A full preview, at most {@code resizeX} x {@code resizeY}. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
