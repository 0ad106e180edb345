/*
 * Shows local videos as rows with a thumbnail and a duration label, and reports a tapped video
 * through the default EventBus instead of acting on it. The isRecord flag, fixed at construction,
 * picks which of two event tags is posted. Both events carry the same path, duration and id
 * fields, so subscribers tell the two uses apart only by tag.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.LocalVideoItem;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoListAdapter extends RecyclerView.Adapter<LocalVideoListAdapter.MyViewHolder> {

    private Context context;
    private List<LocalVideoItem> items;
    /**
     * Set once in the constructor and read on every tap to choose between
     * localvideo_isrecord_select and localvideo_select.
     */
    private boolean isRecord;

    public LocalVideoListAdapter(Context context, List<LocalVideoItem> items, boolean isRecord) {
        this.context = context;
        this.items = items;
        this.isRecord = isRecord;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_localvideolist_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Only the last row shows the bottom view.
        if (position == items.size() - 1) {
            holder.v_bottom.setVisibility(View.VISIBLE);
        } else {
            // Reset here because a recycled holder may last have shown the final row. In a
            // one-item list, position 0 is also the last and shows the bottom view.
            holder.v_bottom.setVisibility(View.GONE);
        }
        holder.tv_time.setText(items.get(position).getDuration());
        // The video's path is passed as the image source, and -1 is given for both resource
        // arguments.
        UIUtils.setNetImg(context, items.get(position).getPath(), holder.iv_bg, -1, -1, false, false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecord) {
                    EventItem eventItem = new EventItem("localvideo_isrecord_select");
                    // The path goes into hint and getDuration_size into duration, while the label
                    // above uses getDuration. Subscribers read these fields under these names.
                    eventItem.setHint(items.get(position).getPath());
                    eventItem.setDuration(items.get(position).getDuration_size());
                    eventItem.setId(items.get(position).getId());
                    EventBus.getDefault().post(eventItem);
                } else {
                    EventItem eventItem = new EventItem("localvideo_select");
                    eventItem.setHint(items.get(position).getPath());
                    eventItem.setDuration(items.get(position).getDuration_size());
                    eventItem.setId(items.get(position).getId());
                    EventBus.getDefault().post(eventItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_bg;
        public TextView tv_time;
        public View v_bottom;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.localvideo_item_iv_bg);
            tv_time = (TextView) itemView.findViewById(R.id.localvideo_item_tv_time);
            v_bottom = itemView.findViewById(R.id.localvideo_item_bottom);
        }
    }

}
