/*
 * Lays out shop video thumbnails in two columns. Each cell's width is half the screen less three
 * 4dp gaps, and its height keeps the item's own aspect ratio. Width and height arrive as strings
 * on each item and are parsed on every bind. The image is then loaded through UIUtils.setNetImgGif
 * and the description text is set.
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
import com.talvotia.mtx.domain.ShopVideoItem;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

public class HomeShopVideoAdapter extends RecyclerView.Adapter<HomeShopVideoAdapter.MyViewHolder> {

    private Context context;
    private List<ShopVideoItem> items;

    public HomeShopVideoAdapter(Context context, List<ShopVideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_shopvideo_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // 需要动态设置宽高
        ViewGroup.LayoutParams params = holder.iv_img.getLayoutParams();
        // Two cells share the screen width minus three gaps of dip2px(4). For example, on a 1080px
        // screen where dip2px(4) returns 12, width is (1080 - 36) / 2 = 522.
        int width = (int) ((UIUtils.getScreenWidth(context) - UIUtils.dip2px(4) * 3) / 2);
        params.width = width;
        // The scale maps the item's own width onto the cell width. An item of 1044 x 600 gives
        // scale 0.5 and height 300. Both strings must be integers, or parseInt throws
        // NumberFormatException.
        float scale = (width + 0.0f) / Integer.parseInt(items.get(position).getWidth());
        int height = (int) (Integer.parseInt(items.get(position).getHeight()) * scale);
        params.height = height;
        holder.iv_img.setLayoutParams(params);
        // FIT_XY stretches the image to exactly these bounds, which already follow the item's
        // ratio.
        holder.iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
        UIUtils.setNetImgGif(context, items.get(position).getImg(),
                holder.iv_img, true, 10);
        holder.tv_desc.setText(items.get(position).getDesc());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_img;
        public TextView tv_desc;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.fragment_shopvideo_recyitem_iv_img);
            tv_desc = (TextView) itemView.findViewById(R.id.fragment_shopvideo_recyitem_tv_desc);
        }
    }

}
