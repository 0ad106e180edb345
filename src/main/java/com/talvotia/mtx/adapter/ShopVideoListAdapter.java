/*
 * Shows a shop's videos in a RecyclerView as cover images with a formatted favourite count.
 * Tapping a row opens a player screen with the whole list and the tapped index, so the player can
 * move between videos.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.ShopVideoListPlayerActivity;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopVideoListAdapter extends RecyclerView.Adapter<ShopVideoListAdapter.MyViewHolder> {

    private Context context;
    private List<VideoItem> items;

    public ShopVideoListAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_shopvideolist_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the last row shows the line. Other rows hide it so a reused holder does not keep
        // it.
        if (position == items.size()-1){
            holder.v_line.setVisibility(View.VISIBLE);
        }else {
            holder.v_line.setVisibility(View.GONE);
        }

        // The cover url loads with one drawable as the placeholder and another as the fallback.
        UIUtils.setNetImg(context, items.get(position).getCover(), holder.iv_bg, R.drawable.img_showimage_default, R.drawable.img_shopimg_default, false, false);
        // collect_count must be an integer string. parseInt throws otherwise, and the number is
        // then formatted by formatterNum.
        holder.tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(items.get(position).getCollect_count())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable()){
                    Intent intent = new Intent(context, ShopVideoListPlayerActivity.class);
                    // isOneVideo false plus currItemPos tells the player to begin at the tapped
                    // video inside the passed list.
                    intent.putExtra("isOneVideo", false);
                    intent.putExtra("currItemPos", position);
                    // putParcelableArrayListExtra needs a real ArrayList, so items must be an
                    // ArrayList at runtime or this cast throws on tap.
                    intent.putParcelableArrayListExtra("lists",(ArrayList<VideoItem>)items);
                    context.startActivity(intent);
                }else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        /**
         * iv_play is looked up but not changed during bind, so it keeps its layout visibility.
         */
        public ImageView iv_bg,iv_play;
        public TextView tv_collectCount;
        public View v_line;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.shopvideolist_recyitem_iv_img);
            iv_play = (ImageView) itemView.findViewById(R.id.shopvideolist_recyitem_iv_play);
            v_line = itemView.findViewById(R.id.shopvideolist_recyitem_line);
            tv_collectCount = (TextView) itemView.findViewById(R.id.shopvideolist_recyitem_tv_collectcount);
        }
    }
}
