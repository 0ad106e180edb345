/*
 * Lists the stores the user has collected. Each row shows the first facade photo, name, district,
 * category and average spend per person. The adapter owns its list, which starts empty and is
 * filled by addItems. addItems replaces the contents, and the caller then has to notify the
 * adapter before the rows redraw. Tapping a row opens the store info screen for that store's sid
 * when the network is up, and otherwise shows a toast.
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
import com.talvotia.mtx.domain.CollectStoreItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 收藏的商家列表
 */
public class CollectShopListAdapter extends RecyclerView.Adapter<CollectShopListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until addItems is called.
     */
    private List<CollectStoreItem> items = new ArrayList<>();

    public CollectShopListAdapter(Context context) {
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_shopimg;
        public TextView tv_name;
        public TextView tv_district;
        public TextView tv_category;
        public TextView tv_price;

        public MyViewHolder(View view) {
            super(view);
            iv_shopimg = (ImageView) view.findViewById(R.id.collect_item_iv_shopimg);
            tv_name = (TextView) view.findViewById(R.id.collect_item_tv_shopname);
            tv_district = (TextView) view.findViewById(R.id.collect_item_tv_district);
            tv_category = (TextView) view.findViewById(R.id.collect_item_tv_category);
            tv_price = (TextView) view.findViewById(R.id.collect_item_tv_price);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_collectlist_shop_recyitem, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // When the facade list is empty the default drawable is set directly, which also clears a
        // photo left on a recycled holder. getFacade() must not return null here.
        if (items.get(position).getFacade().size() > 0) {
            UIUtils.setNetImg(context, items.get(position).getFacade().get(0), holder.iv_shopimg, R.drawable.img_shopimg_default, R.drawable.img_shopimg_default, false, true);
        } else {
            holder.iv_shopimg.setImageResource(R.drawable.img_shopimg_default);
        }
        holder.tv_name.setText(items.get(position).getStoreName());
        holder.tv_district.setText(items.get(position).getDisdrictName());
        holder.tv_category.setText(items.get(position).getCategoryTitle());
        // The per-person label is prefixed and the value is shown as returned, with no formatting,
        // so 58 shows as 人均￥58.
        holder.tv_price.setText("人均￥" + items.get(position).getCapitaConsume());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(context, ShopInfoActivity.class);
                    intent.putExtra("sid", items.get(position).getSid());
                    // From this list ishome is always false and serial is always an empty string.
                    intent.putExtra("ishome", false);
                    intent.putExtra("serial", "");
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

    /**
     * Replaces rather than appends: it clears the list and then copies each element, so the
     * adapter never shares the passed list. No notify call is made here.
     */
    public void addItems(ArrayList<CollectStoreItem> reItems) {
        items.clear();
        for (CollectStoreItem item : reItems) {
            items.add(item);
        }
    }
}
