package com.talvotia.mtx.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talvotia.mtx.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Matisse filter for JPEG, PNG, GIF, BMP and WEBP items that refuses any item larger than the
 * limit given to the constructor.
 */
public class GifSizeFilter extends Filter {


	@Override
	public Set<MimeType> constraintTypes() {
		// Double-brace init builds a new anonymous HashSet subclass on each call.
		return new HashSet<MimeType>() {{
			add(MimeType.JPEG);
			add(MimeType.PNG);
			add(MimeType.GIF);
			add(MimeType.BMP);
			add(MimeType.WEBP);
		}};
	}

	private int mMaxSize;
	private int mMinWidth;
	private int mMinHeight;

	public GifSizeFilter(int maxSize) {
		mMaxSize = maxSize;
	}
	
	@Override
	@SuppressLint("StringFormatInvalid")
	public IncapableCause filter(Context context, Item item) {
		// Types that the base class does not select for filtering pass with null.
		if (!needFiltering(context, item)) {
			return null;
		}

		PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
		// mMaxSize uses the same unit as item.size; the message shows it after conversion by
		// getSizeInMB, and a null result lets the item through.
		if (item.size > mMaxSize) {
			return new IncapableCause(0, context.getString(R.string.error_gif, mMinWidth,
					String.valueOf(PhotoMetadataUtils.getSizeInMB(mMaxSize))));
		}
		return null;
	}

}
