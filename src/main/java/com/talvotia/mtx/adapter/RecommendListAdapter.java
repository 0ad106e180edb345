/*
 * Fills a RecyclerView of recommended dishes, each row showing an image, a title and a description
 * from a DishItem. It turns on spacer views only at the two ends of the list.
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
import com.talvotia.mtx.domain.DishItem;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListAdapter.MyViewHolder> {

    private Context context;
    private List<DishItem> items;

    public RecommendListAdapter(Context context, List<DishItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_shopinfo_recommend_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both spacers are hidden first because rows are reused, so a recycled end row must not
        // keep its spacer in the middle of the list.
        holder.v_left.setVisibility(View.GONE);
        holder.v_right.setVisibility(View.GONE);

        // Only the first row gets the left spacer and only the last row gets the right one. With a
        // single item both are shown.
        if (position == 0){
            holder.v_left.setVisibility(View.VISIBLE);
        }
        if (items.size() > 0 && position == items.size() - 1){
            holder.v_right.setVisibility(View.VISIBLE);
        }

        // The dish url is loaded with the same default drawable as the placeholder and the
        // fallback.
        UIUtils.setNetImg(context, items.get(position).getUrl(), holder.iv_img, R.drawable.img_recommend_dish_default, R.drawable.img_recommend_dish_default, false, false);
        holder.tv_name.setText(items.get(position).getTitle());
        holder.tv_desc.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_img;
        public TextView tv_name,tv_desc;
        public View v_left,v_right;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.shopinfo_recommend_item_iv_img);
            tv_name = (TextView) itemView.findViewById(R.id.shopinfo_recommend_item_tv_name);
            tv_desc = (TextView) itemView.findViewById(R.id.shopinfo_recommend_item_tv_desc);
            v_left = itemView.findViewById(R.id.shopinfo_recommend_item_left);
            v_right = itemView.findViewById(R.id.shopinfo_recommend_item_right);
        }
    }
}
