/*
 * Builds an ACTION_PICK intent over external MediaStore images and reads the picked Uris back.
 * from wraps an activity, choose hands a SelectionCreator the MIME type set, its fluent setters
 * store options and return the same creator, and forResult launches the picker from the wrapped
 * activity. The caller later passes the returned Intent to obtainResult inside onActivityResult.
 */
package com.talvotia.mtx.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 图片选择入口：Matisse.from(activity).choose(...)....forResult(requestCode) 从 MediaStore 选图，
 * 结果在 onActivityResult 里用 obtainResult(data) 取出所选图片的 Uri。
 */
public final class Matisse {

    /**
     * The activity that forResult launches from, so the result comes back to this activity's
     * onActivityResult.
     */
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** 选择结果：所选图片的 Uri 列表。 */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // A null Intent skips both branches and yields an empty list.
        ClipData clip = data == null ? null : data.getClipData();
        // Multiple picks arrive as ClipData and take priority, so two selected images give a
        // two-element list and getData is ignored.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** 选择参数。 */
    public static final class SelectionCreator {
        private final Matisse mMatisse;
        private final Set<MimeType> mMimeTypes;
        private final List<Filter> mFilters = new ArrayList<>();
        private boolean mShowSingleMediaType;
        private boolean mCountable;
        /**
         * The default of 1 keeps EXTRA_ALLOW_MULTIPLE false unless maxSelectable sets a value
         * above 1.
         */
        private int mMaxSelectable = 1;
        private int mGridExpectedSize;
        private int mOrientation;
        private float mThumbnailScale = 0.5f;
        private int mThemeId;
        private ImageEngine mImageEngine;
        private boolean mCapture;
        private CaptureStrategy mCaptureStrategy;

        SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
            mMatisse = matisse;
            mMimeTypes = mimeTypes;
        }

        public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
            mShowSingleMediaType = showSingleMediaType;
            return this;
        }

        public SelectionCreator countable(boolean countable) {
            mCountable = countable;
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            mMaxSelectable = maxSelectable;
            return this;
        }

        public SelectionCreator gridExpectedSize(int size) {
            mGridExpectedSize = size;
            return this;
        }

        public SelectionCreator restrictOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public SelectionCreator thumbnailScale(float scale) {
            mThumbnailScale = scale;
            return this;
        }

        public SelectionCreator theme(int themeId) {
            mThemeId = themeId;
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine imageEngine) {
            mImageEngine = imageEngine;
            return this;
        }

        public SelectionCreator capture(boolean enable) {
            mCapture = enable;
            return this;
        }

        public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
            mCaptureStrategy = captureStrategy;
            return this;
        }

        public SelectionCreator addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        /** 打开 MediaStore 的图片选择，结果回到 activity 的 onActivityResult(requestCode, ...)。 */
        public void forResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            StringBuilder types = new StringBuilder();
            // Joins each type's toString with commas, putting a comma before every type but the
            // first, so two types give "a,b".
            for (MimeType type : mMimeTypes) {
                types.append(types.length() == 0 ? "" : ",").append(type.toString());
            }
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mMimeTypes.size() == 1 ? types.toString() : "image/*");
            // The joined string is split back into an array, and an empty set gives one
            // empty-string element.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toString().split(","));
            // maxSelectable 9 gives true; 1 or 0 gives false.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
            // The requestCode comes back unchanged with the result, so onActivityResult can match
            // it before calling obtainResult.
            mMatisse.mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
