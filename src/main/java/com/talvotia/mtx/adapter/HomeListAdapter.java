/*
 * Binds a list of shop entries to RecyclerView rows, filling in name, category, distance,
 * district, per-head price, announcement and a facade image. onCreateViewHolder inflates the row
 * layout, and MyViewHolder looks up its views once per holder, so onBindViewHolder only sets
 * content on recycled views. Tapping a row opens ShopInfoActivity for that shop when the network
 * is available; otherwise it shows the no-connection toast. The adapter holds the caller's list by
 * reference, so the caller must use the adapter's notify methods after changing it.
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
import com.talvotia.mtx.activity.ShopInfoActivity;
import com.talvotia.mtx.domain.HomeListShopItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.MyViewHolder> {

    /**
     * Only the reference is stored. getItemCount and every bind read this list live, so the
     * owner's changes show only after a notify call.
     */
    private List<HomeListShopItem> items;
    private Context context;

    public HomeListAdapter(Context context, List<HomeListShopItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_homelist_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_shopName.setText(items.get(position).getStoreName());

        holder.tv_shopType.setText(items.get(position).getCategoryTitle());
        holder.tv_shopDistance.setText(items.get(position).getDistance());

        holder.tv_shopDistrict.setText(items.get(position).getDistrictName());
        String price = items.get(position).getCapitaConsume();
        // Drops the last three characters of the price string before adding the 人均 prefix, so a
        // value "68.00" shows as 人均68. The string needs at least three characters, or substring
        // throws StringIndexOutOfBoundsException.
        holder.tv_shopPrice.setText("人均" + price.substring(0, price.length() - 3));

        // A null, empty or whitespace-only announcement falls through to the 无 text. Every bind
        // therefore overwrites whatever a recycled row showed before.
        if (StringUtils.isNotBlank(items.get(position).getAnnouncement())) {
            holder.tv_shopAnounce.setText("公告：" + items.get(position).getAnnouncement());
        } else {
            holder.tv_shopAnounce.setText("公告：" + "无");
        }

        // Only the first facade photo is used. With an empty list, the default drawable is set
        // directly so a recycled row loses its old image. setNetImg is given the default drawable
        // for both of its resource arguments.
        if (items.get(position).getFacadePhoto().size() > 0) {
            UIUtils.setNetImg(context, items.get(position).getFacadePhoto().get(0), holder.iv_shopImg, R.drawable.img_shopimg_default, R.drawable.img_shopimg_default, false, false);
        } else {
            holder.iv_shopImg.setImageResource(R.drawable.img_shopimg_default);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network availability is checked at tap time, not bind time. The intent carries
                // sid and serial from the position captured when the row was bound, plus ishome
                // set to true.
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(context, ShopInfoActivity.class);
                    intent.putExtra("sid", items.get(position).getSid());
                    intent.putExtra("ishome", true);
                    intent.putExtra("serial", items.get(position).getSerial());
                    context.startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_shopImg;
        public TextView tv_shopName;
        public TextView tv_shopType;
        public TextView tv_shopDistrict;
        public TextView tv_shopDistance;
        public TextView tv_shopPrice;
        public TextView tv_shopAnounce;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_shopImg = (ImageView) itemView.findViewById(R.id.activity_homelist_recy_iv_shopimg);
            tv_shopName = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_shopname);
            tv_shopType = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_shoptype);
            tv_shopDistrict = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_district);
            tv_shopDistance = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_distance);
            tv_shopPrice = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_price);
            tv_shopAnounce = (TextView) itemView.findViewById(R.id.activity_homelist_recy_tv_announce);
        }
    }

}
