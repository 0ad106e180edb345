/*
 * Shows comments on a video in a RecyclerView. Each row has a round avatar, the commenter's name
 * after an @, the comment text, and a date built from the create_at epoch-seconds string.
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
import com.talvotia.mtx.domain.VideoCommentItem;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

public class VideoCommentListAdapter extends RecyclerView.Adapter<VideoCommentListAdapter.MyViewHolder> {

    private Context context;
    private List<VideoCommentItem> items;

    public VideoCommentListAdapter(Context context, List<VideoCommentItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_video_comment_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The avatar is loaded and clipped to a circle, using the default user icon when needed.
        UIUtils.setNetImgCicrle(context, items.get(position).getHead(), holder.iv_img, R.drawable.img_user_usericon, false);
        holder.tv_name.setText("@" + items.get(position).getUser_name());
        holder.tv_content.setText(items.get(position).getContent());
        // create_at is epoch seconds and is times 1000 for the milliseconds date2DayDate takes.
        // Parsing as long keeps the product in range, because an int overflows above about
        // 2,147,483 seconds.
        holder.tv_time.setText(UIUtils.date2DayDate(Long.parseLong(items.get(position).getCreate_at())*1000));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_img;
        public TextView tv_name,tv_content,tv_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.videocomment_recyitem_iv_img);
            tv_name = (TextView) itemView.findViewById(R.id.videocomment_recyitem_tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.videocomment_recyitem_tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.videocomment_recyitem_tv_time);
        }
    }
}
