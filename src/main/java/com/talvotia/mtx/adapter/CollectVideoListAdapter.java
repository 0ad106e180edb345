/*
 * Lists the videos the user has collected and decides for each row, by the video's review status,
 * what a tap does. Rows are filled from an internal list that addItems replaces. Status "2" hides
 * the status badge, and a tap builds a one-item list holding a copy of the video marked as
 * collected and hands it to the video player. Status "3" shows the not-passed badge and disables
 * taps. Any other status makes a tap post an EventBus event asking a subscriber to delete the
 * collected entry at that position.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.ShopVideoListPlayerActivity;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：收藏的视频列表
 */
public class CollectVideoListAdapter extends RecyclerView.Adapter<CollectVideoListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Starts empty and is filled only by addItems.
     */
    private List<VideoItem> items = new ArrayList<>();

    public CollectVideoListAdapter(Context context) {
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_name;
        public TextView tv_desc;
        public ImageView iv_status;


        public MyViewHolder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.collect_item_video_iv_shopimg);
            tv_name = (TextView) view.findViewById(R.id.collect_item_video_tv_name);
            tv_desc = (TextView) view.findViewById(R.id.collect_item_video_tv_desc);
            iv_status = (ImageView) view.findViewById(R.id.collect_item_video_iv_status);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_collectlist_video_recyitem, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        UIUtils.setNetImg(context, items.get(position).getCover(), holder.iv_img, R.drawable.img_shopimg_default, R.drawable.img_shopimg_default, false, true);


        holder.tv_name.setText(items.get(position).getUpload_name());
        holder.tv_desc.setText(items.get(position).getDesc());

        // Each branch sets both the badge visibility and the click listener. Holders are recycled
        // and would otherwise keep the badge and listener of the row they showed before.
        if (items.get(position).getVideo_status().equals("2")) {//审核通过
            holder.iv_status.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without network the player is not started and only a toast is shown.
                    if (UIUtils.isNetworkAvailable()) {

                        // Only the tapped video goes to the player, as a new one-item list holding
                        // a copy, not the adapter's list.
                        List<VideoItem> lists = new ArrayList<VideoItem>();
                        VideoItem item = new VideoItem();
                        // In the copy, uid and gif are blanked and collect is forced to "true".
                        // The other fields come from the tapped item.
                        item.setUid("");
                        item.setStore_id(items.get(position).getStore_id());
                        item.setVideo_id(items.get(position).getVideo_id());
                        item.setDesc(items.get(position).getDesc());
                        item.setTitle(items.get(position).getTitle());
                        item.setVideo_status(items.get(position).getVideo_status());
                        item.setStore_name(items.get(position).getStore_name());
                        item.setLongitude(items.get(position).getLongitude());
                        item.setLatitude(items.get(position).getLatitude());
                        item.setFile(items.get(position).getFile());
                        item.setCover(items.get(position).getCover());
                        item.setCollect("true");
                        item.setUpload_name(items.get(position).getUpload_name());
                        item.setRelate_id(items.get(position).getRelate_id());
                        item.setWidth(items.get(position).getWidth());
                        item.setHeight(items.get(position).getHeight());
                        item.setShare_count(items.get(position).getShare_count());
                        item.setCollect_count(items.get(position).getCollect_count());
                        item.setComment_count(items.get(position).getComment_count());
                        item.setType(items.get(position).getType());
                        item.setHead(items.get(position).getHead());
                        item.setGif("");
                        lists.add(item);
                        Intent intent = new Intent(context, ShopVideoListPlayerActivity.class);
                        intent.putExtra("isOneVideo", true);
                        // currItemPos is this row's position in the collection list, while the
                        // list sent holds one item at index 0.
                        intent.putExtra("currItemPos", position);
                        // The cast to ArrayList holds because lists was created as one.
                        intent.putParcelableArrayListExtra("lists", (ArrayList<? extends Parcelable>) lists);
                        context.startActivity(intent);
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
            });

        } else if (items.get(position).getVideo_status().equals("3")) {//审核未通过
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.img_myvideo_status_unpass);
            // Clearing the listener makes an unapproved video untappable, even on a holder that
            // got a listener from an earlier bind.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.iv_status.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No network check is made. The event only carries the position and relate_id,
                    // and the subscriber to "collectvideo_delete" does the work.
                    EventItem msgEvent = new EventItem("collectvideo_delete");
                    msgEvent.setPos(position);
                    msgEvent.setId(items.get(position).getRelate_id());
                    EventBus.getDefault().post(msgEvent);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rather than appends: it clears the list and then copies each element. The caller
     * must notify the adapter afterwards.
     */
    public void addItems(ArrayList<VideoItem> reItems) {
        items.clear();
        for (VideoItem item : reItems) {

            items.add(item);
        }
    }
}
