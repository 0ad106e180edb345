/*
 * Lists the user's uploaded videos, each with the uploader name read from shared preferences, the
 * cover image and a review status badge. The list starts empty, and addItems replaces its
 * contents. Approved videos open the player with a one-element list. Approved and rejected videos
 * can be long-pressed to post a "myvideolist_delete" EventItem carrying the row position and
 * relate id on the default EventBus; the adapter itself removes nothing.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class MyVideoListAdapter extends RecyclerView.Adapter<MyVideoListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount returns zero until the first addItems call.
     */
    private List<VideoItem> items= new ArrayList<>();

    public MyVideoListAdapter(Context context) {
        this.context=context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_img,iv_status;
        public TextView tv_name,tv_desc;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img=(ImageView)itemView.findViewById(R.id.myvideo_item_iv_img);
            iv_status=(ImageView)itemView.findViewById(R.id.myvideo_item_iv_status);
            tv_name=(TextView)itemView.findViewById(R.id.myvideo_item_tv_name);
            tv_desc=(TextView)itemView.findViewById(R.id.myvideo_item_tv_desc);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_myvideo_recyitem,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        //设置视频上传者的名字
        SharedPreferences sps=context.getSharedPreferences(ConstantUtil.SPS_NAME,Context.MODE_PRIVATE);
        // Read on every bind; if no name is stored, the row shows the default "超级聚猩".
        String name=sps.getString(ConstantUtil.SPS_UERNAME,"超级聚猩");
        holder.tv_name.setText(name);

        holder.tv_desc.setText(items.get(position).getDesc());
        UIUtils.setNetImg(context,items.get(position).getCover(),
                holder.iv_img,R.drawable.img_video_default,R.drawable.img_video_default,false,false);

        // Clears any listener left on a recycled holder, because only status "2" sets a new one
        // below; rejected and pending rows then ignore taps.
        holder.itemView.setOnClickListener(null);
        // Status "2" is approved, "3" is rejected and any other value is treated as under review;
        // the badge is hidden only for "2".
        if(items.get(position).getVideo_status().equals("2")){
            //视频正常通过
            holder.iv_status.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(UIUtils.isNetworkAvailable()){
                        // Wraps only the tapped video in a new list and sends it with isOneVideo
                        // set to true, so the player gets a single item.
                        List<VideoItem> list=new ArrayList<VideoItem>();
                        list.add(items.get(position));
                        Intent intent=new Intent(context,ShopVideoListPlayerActivity.class);
                        intent.putExtra("isOneVideo",true);
                        intent.putExtra("currItemPos",position);
                        // The cast holds because list was created as an ArrayList.
                        intent.putParcelableArrayListExtra("lists",(ArrayList<? extends Parcelable>) list);
                        context.startActivity(intent);
                    }else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
            });
        }else if(items.get(position).getVideo_status().equals("3")){
            //视频不通过
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.img_myvideo_status_unpass);
        }else {
            //视频审核中
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.img_myvideo_status_check);
        }

        //长按进行删除
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false for rows under review leaves the long press unconsumed, and no
                // delete event is posted for them.
                if(items.get(position).getVideo_status().equals("2")||items.get(position).getVideo_status().equals("3")){
                    EventItem item=new EventItem("myvideolist_delete");
                    item.setPos(position);
                    item.setId(items.get(position).getRelate_id());
                    EventBus.getDefault().post(item);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the adapter's own list, then copies each element of lists in order. It calls no
     * notify method, so the RecyclerView shows the new rows only after one is called.
     */
    public void addItems(ArrayList<VideoItem> lists){
        items.clear();
        for(VideoItem item:lists){
            items.add(item);
        }
    }
}
