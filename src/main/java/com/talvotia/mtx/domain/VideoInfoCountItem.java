/*
 * Carries the share, collect and comment counts for one video, keyed by relate_id, and moves them
 * through a Parcel; the counts stay strings, so any arithmetic needs parsing by the caller.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfoCountItem implements Parcelable {
	private String relate_id;//视频ID
	/**
	 * Counts are stored as the strings received; no numeric format or range is enforced here.
	 */
	private String share_count;//分享量
	private String collect_count;//收藏量
	private String comment_count;//评论量

	public String getRelate_id() {
		return relate_id;
	}

	public void setRelate_id(String relate_id) {
		this.relate_id = relate_id;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}

	public String getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is relate_id, share, collect, comment; createFromParcel reads in exactly
		// this sequence, and the two must stay in step.
		dest.writeString(relate_id);
		dest.writeString(share_count);
		dest.writeString(collect_count);
		dest.writeString(comment_count);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this is 0.
		return 0;
	}

	public static final Creator<VideoInfoCountItem> CREATOR = new Creator<VideoInfoCountItem>() {
		@Override
		public VideoInfoCountItem createFromParcel(Parcel source) {
			VideoInfoCountItem videoInfoCountItem = new VideoInfoCountItem();
			videoInfoCountItem.setRelate_id(source.readString());
			videoInfoCountItem.setShare_count(source.readString());
			videoInfoCountItem.setCollect_count(source.readString());
			videoInfoCountItem.setComment_count(source.readString());
			return videoInfoCountItem;
		}

		@Override
		public VideoInfoCountItem[] newArray(int size) {
			return new VideoInfoCountItem[size];
		}
	};
}
